package com.hp.umb.example;

import com.hp.umb.adapter.AdapterStatus;
import com.hp.umb.adapter.BaseAdapter;
import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.exceptions.AdapterShutdownException;

/**
 * The example adapter: reads AdapterConfiguration.xml and adapter.properties from the classpath,
 * starts, and runs until it is stopped. "--standby" starts it as the standby of a running one.
 */
public class ExampleAdapter extends BaseAdapter {
    private static final long serialVersionUID = 1L;

    @Override
    public void onInit() throws AdapterInitializationException {
        log.info("Example adapter " + getName() + " initialized");
    }

    @Override
    public void onExit() throws AdapterShutdownException {
        log.info("Example adapter " + getName() + " exiting");
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "--standby".equals(args[0])) {
            System.setProperty("umb.standby", "yes");
        }
        ExampleAdapter adapter = new ExampleAdapter();
        adapter.start();
        while (adapter.getAdapterStatus() != AdapterStatus.STOPPED) {
            Thread.sleep(1000);
        }
        System.exit(0);
    }
}
