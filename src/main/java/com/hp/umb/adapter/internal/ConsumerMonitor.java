package com.hp.umb.adapter.internal;

import com.hp.uca.common.misc.DateTimeUtil;
import com.hp.umb.adapter.FlowStatus;
import com.hp.umb.adapter.consumer.ConsumerFlowInterface;
import com.hp.umb.adapter.consumer.internal.BaseConsumerFlow;
import com.hp.umb.adapter.exceptions.AdapterNotActiveException;
import com.hp.umb.adapter.exceptions.AdapterNotFoundException;
import com.hp.umb.adapter.exceptions.ConsumerFlowStartException;
import com.hp.umb.adapter.exceptions.ProducerFlowNotFoundException;
import com.hp.umb.adapter.exceptions.ZookeeperConnectionException;

import java.util.NavigableSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Holds consumer flows that need a restart and retries them on a background thread, either when an
 * item's start time is due or when its adapter comes back.
 */
public final class ConsumerMonitor {
    // Monitoring is run as a separate thread

    private final static Logger log = Logger.getLogger(ConsumerMonitor.class);
    private final MonitoredItemComparator comparator =  new MonitoredItemComparator();
    /**
     * The comparator decides uniqueness, so a rejected add means a matching item already exists.
     */
    private NavigableSet<ConsumerMonitoredItem>  monitoredList = new ConcurrentSkipListSet<>(comparator);
    private ConsumerMonitorThread monitorRunnable;
    private Thread monitorThread = null;
    private Queue<String>restartedAdapters = new ConcurrentLinkedQueue<>();
    Configuration properties;
    private static final String UMB_FLOW_MAX_RESTART_NUM ="umb.flow.monitoring.maxrestart";
    private static final String CONSUMER_MONITORING_THREAD = "Consumer Monitoring Thread";
    long maxRetries =Long.MAX_VALUE; // max restart default = unlimited

    public ConsumerMonitor(Configuration properties) {
        this.properties = properties;
        log.info("Starting consumer monitoring Thread");
        // The thread starts before maxRetries is read, so its first pass can see the unlimited
        // default.
        startMonitorThread();
        maxRetries= properties.getLong(UMB_FLOW_MAX_RESTART_NUM, maxRetries);
        // Zero, negative values and Long.MAX_VALUE all mean unlimited restarts.
        if (maxRetries <= 0  || maxRetries == Long.MAX_VALUE) {
            maxRetries = Long.MAX_VALUE;
            log.info("ConsumerMonitor: max number of flow restart is set to default.");
        }
        else {
            log.info("ConsumerMonitor: max number of flow restart is set to: " + maxRetries + ".");
        }
    }

    private void startMonitorThread() {
        monitorRunnable  = new ConsumerMonitorThread();
        monitorThread = new Thread(monitorRunnable, CONSUMER_MONITORING_THREAD);
        monitorThread.start();
    }

    public void addItem(long pollingPeriod, ConsumerFlowInterface flow) {
        ConsumerMonitoredItem item  = new ConsumerMonitoredItem(pollingPeriod, flow);
        synchronized (monitoredList) {
            // start the monitoring period from now
            boolean itemExist = false;
            // This is a linear scan because equals compares flow identifiers, while the set itself
            // only uses the comparator.
            for (ConsumerMonitoredItem anItem: monitoredList){
                if (item.equals(anItem)) itemExist = true;
            }
            if (itemExist){
                if (log.isDebugEnabled()) {
                    log.debug("Fow " + flow.getFlowIdentifier() + " is already monitored");
                }
            }
            else {
                boolean success;
                if (log.isDebugEnabled()) {
                    log.debug( "Adding Monitored Item " + flow.getFlowIdentifier() + " to be started at : " +
                            DateTimeUtil.toString(item.getStartTimeInMilliseconds()));
                }
                success = monitoredList.add(item);
                // The start time is bumped one millisecond at a time until the comparator finds
                // the item unique. For example, a clash at 1000 gives 1001.
                while (!success) {
                    item.incrementStartTimeInMilliseconds();
                    success = monitoredList.add(item);
                }
            }
        }
        if (null != monitorThread) {
            // Wakes the thread so it recomputes its sleep, since the new item may be due sooner.
            monitorThread.interrupt();
        }
    }

    public void removeItem(BaseConsumerFlow flow) {
        if (log.isDebugEnabled()) {
            log.debug("Removing Monitored Item " + flow.getFlowIdentifier());
        }
        synchronized (monitoredList) {
            // Matches on the flow object and removes only the first match, scanning from the end
            // of the ordering.
            for (ConsumerMonitoredItem item : monitoredList.descendingSet()) {
                if (flow.equals(item.getConsumerFlow())) {
                    monitoredList.remove(item);
                    break;
                }
            }
        }
    }

    public void rescanDueToAdapterAvailable(String adapterName) {
        // Queued adapter names are handled one per loop pass, and before any due restarts.
        restartedAdapters.add(adapterName);
        monitorThread.interrupt();                  // wake up the thread
    }

    public void shutdown() {
        if (monitorRunnable != null) {
            // The stop flag is set before the interrupt, so the woken thread sees it and leaves
            // its loop.
            monitorRunnable.markAsToBeTerminated();
        }
        if (monitorThread != null) {
            monitorThread.interrupt();
            try {
                monitorThread.join();
            } catch (InterruptedException e) {
                // interrupted while waiting for the monitor thread to end; ignored
            }
        }
        monitorRunnable = null;
        monitorThread = null;
    }

    class ConsumerMonitorThread implements Runnable {
        /**
         * Sleep used when nothing is monitored: 30000 ms, that is 30 s.
         */
        private static final int DEFAULT_MONITORING_PERIOD_IN_MILLISECONDS = 30000;
        private volatile boolean stopRequested = false;

        public void markAsToBeTerminated() {
            stopRequested = true;
        }

        private void restartFailedConsumerFlow(final ConsumerFlowInterface flow) {
            // Only FAILED flows are restarted. A failed attempt is only logged, and the flow is
            // retried only if it is still in the list.
            if (flow.getStatus().equals(FlowStatus.FAILED)) {
                log.info("Flow Monitoring: Attempting to restart flow '" + flow.getFlowIdentifier());
                try {
                    flow.startCollection();
                } catch ( AdapterNotFoundException | ConsumerFlowStartException
                        | ProducerFlowNotFoundException | ZookeeperConnectionException | AdapterNotActiveException e) {
                    log.info("Flow Monitoring: flow restart failed. (error: " + e.getMessage() +
                            " will be retried");
                }
            }
        }

        /*
         * Restarts the failed flows of the restarted adapter; of the other flows only the failed ones stay monitored
         */
        private void manageConsumerMonitoredItems(String restartedAdapter){
            ConsumerMonitoredItem[] items;
            synchronized (monitoredList) {
                // Snapshot and clear under the lock, so flow restarts run without holding it. The
                // array is sized under the lock, so an item removed before it leaves no null slot.
                items = monitoredList.toArray(new ConsumerMonitoredItem[0]);
                monitoredList.clear();
            }
            for (ConsumerMonitoredItem item: items){
                // Items of the restarted adapter leave the list after one attempt, whatever its
                // outcome. Other items stay only while FAILED.
                if (item.getConsumerFlow().getTargetAdapter().equals(restartedAdapter)){
                    restartFailedConsumerFlow(item.getConsumerFlow());
                }
                else {
                    if (item.getConsumerFlow().getStatus().equals(FlowStatus.FAILED)) {
                        monitoredList.add(item);
                    }
                }
            }
        }

        // for each item that is due to be started (start <= now), attempt to restart the consumer flow
        private void manageConsumerMonitoredItemsToStart(ConsumerMonitoredItem lowest) {
            // A marker item with start time equal to the current time and no flow, used as the
            // upper bound.
            ConsumerMonitoredItem now = new ConsumerMonitoredItem(0, null);
            // This is a live view, so pollFirst removes the item from monitoredList itself. The
            // lower bound is the thread's start time.
            NavigableSet<ConsumerMonitoredItem> monitoredItemsToStart = monitoredList.subSet(lowest, true, now, true);

            while(!monitoredItemsToStart.isEmpty()){
                ConsumerMonitoredItem item = monitoredItemsToStart.pollFirst();
                // Every monitored flow must be a BaseConsumerFlow, or this cast throws.
                BaseConsumerFlow baseFlow = (BaseConsumerFlow) item.getConsumerFlow();
                // The count is checked before it is incremented. With maxRetries 3, attempts run
                // at counts 0, 1 and 2, giving three restarts.
                if (baseFlow.getNbRestart() < maxRetries) {
                    long nb = baseFlow.incrementNbRestart();
                    log.info("Flow Monitoring: restarting flow '" + baseFlow.getFlowIdentifier()
                            + "'  number of Retstart = " + nb);

                    restartFailedConsumerFlow(item.getConsumerFlow());

                } else {
                    log.info("flowMonitoring: flow " + item.getConsumerFlow().getFlowIdentifier()
                            + " Maximum number of Restart (" + maxRetries + ") reached. will not be reattempted!");
                }
            }

        }

        // wait until then next time to (re)start a consumer (monitor thread can be interrupted if an earlier monitor request comes through)
        private void waitTillNextStartTime(ConsumerMonitoredItem lowest) {
            try {
                // The set may be emptied by another thread after any check, so higher() is read once.
                ConsumerMonitoredItem next = monitoredList.higher(lowest);
                if (next == null){
                    Thread.sleep(DEFAULT_MONITORING_PERIOD_IN_MILLISECONDS);
                }
                else {
                    // Sleeps until the next item after the lowest marker is due.
                    long nextTime = next.getStartTimeInMilliseconds();
                    long timeToWait = nextTime - System.currentTimeMillis();
                    // A negative wait means the item is overdue, so the loop runs again at once.
                    if (timeToWait >= 0) {
                        Thread.sleep(timeToWait);
                    }
                }
            } catch (InterruptedException e) {
                // skip; no need to sleep anymore
            }
        }

        /**
         * While there is no request to be terminated, this thread will
         * go through the list of consumer flows and attempt to restart as needed:
         * 1/ Flows of adapters that just became available
         * 2/ For each flow in the list, if their monitoring interval has expired for restarting
         */
        @Override
        public void run() {

            // Its start time is fixed at thread start and serves as the lower bound of every due
            // range.
            ConsumerMonitoredItem lowest = new ConsumerMonitoredItem(0, null);
            while (!stopRequested) {
                // Adapter rescans take priority over timed restarts. If the list is empty, the
                // polled adapter name is discarded.
                if (!restartedAdapters.isEmpty()) {
                    String restartedAdapter = restartedAdapters.poll();
                    if (!monitoredList.isEmpty()){
                        manageConsumerMonitoredItems(restartedAdapter);
                    }
                }
                else {
                    manageConsumerMonitoredItemsToStart(lowest);
                    waitTillNextStartTime(lowest);
                }
            }

        }
    }
}
