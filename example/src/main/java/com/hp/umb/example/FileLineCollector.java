/*
 * Tails a file for a flow: initialization opens the file named by the first "file" parameter value
 * and moves to its end, and each pull returns the complete lines written since then, blocking
 * until there is at least one. The file pointer is the only read position. pull, resynchCollection
 * and onDestruction each hold this object's lock while they use it, and onInitialization must run
 * before any of them.
 */
package com.hp.umb.example;

import com.hp.uca.expert.event.Event;
import com.hp.umb.adapter.ActionReply;
import com.hp.umb.adapter.ActionStatus;
import com.hp.umb.adapter.collector.BaseCollector;
import com.hp.umb.adapter.exceptions.CollectorException;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the lines appended to the file named by the flow parameter "file" once the flow has
 * started, one event per line.
 * A resynchronization sends the whole file again.
 */
public class FileLineCollector extends BaseCollector {
    /**
     * Pause between empty reads. pull sleeps outside the lock, so a resynchronization or
     * destruction can run during the pause.
     */
    private static final long POLL_MILLISECONDS = 500;

    private RandomAccessFile file;
    private long linesRead = 0;

    @Override
    public void onInitialization() throws CollectorException {
        List<String> fileName = getParameters().get("file");
        try {
            // "rw" mode creates the file if it does not exist yet, so collection can start before
            // anything writes to it.
            file = new RandomAccessFile(fileName.get(0), "rw");
            file.seek(file.length());
        } catch (IOException e) {
            throw new CollectorException("Cannot open " + fileName + ": " + e.getMessage());
        }
    }

    @Override
    public ActionReply startCollection() {
        return new ActionReply(ActionStatus.SUCCESS, "Collecting lines of " + getParameters().get("file"));
    }

    @Override
    public Collection<Event> pull() throws InterruptedException {
        List<Event> events = new ArrayList<Event>();
        while (events.isEmpty()) {
            synchronized (this) {
                try {
                    // only whole lines, ended by a newline, are taken; a partial last line waits
                    long start = file.getFilePointer();
                    // RandomAccessFile.readLine turns each byte into one char and drops the
                    // terminator; it returns null only at end of file.
                    String line = file.readLine();
                    while (line != null && endsWithNewline()) {
                        // Undoes the byte-per-char reading: "é", written as the UTF-8 bytes C3 A9,
                        // comes back as two chars, which ISO-8859-1 turns back into C3 A9 and
                        // UTF-8 then decodes to "é".
                        events.add(new LineEvent(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
                        start = file.getFilePointer();
                        line = file.readLine();
                    }
                    // Moves the pointer back to the start of the first line that was not accepted,
                    // so a partial line is read whole once its newline arrives.
                    file.seek(start);
                } catch (IOException e) {
                    log.error("Cannot read " + getParameters().get("file"), e);
                }
            }
            if (events.isEmpty()) {
                Thread.sleep(POLL_MILLISECONDS);
            }
        }
        linesRead += events.size();
        return events;
    }

    /**
     * Reads the byte just before the pointer and then restores the pointer. It is called only
     * after readLine returned a line, so at least one byte was read and the position is never
     * zero.
     */
    private boolean endsWithNewline() throws IOException {
        long position = file.getFilePointer();
        file.seek(position - 1);
        boolean newline = file.read() == '\n';
        file.seek(position);
        return newline;
    }

    @Override
    public synchronized ActionReply resynchCollection() {
        try {
            file.seek(0);
        } catch (IOException e) {
            return new ActionReply(ActionStatus.FAILED, "Cannot rewind: " + e.getMessage());
        }
        return new ActionReply(ActionStatus.SUCCESS, " resynchronized from the start of the file");
    }

    @Override
    public ActionReply stopCollection() {
        return new ActionReply(ActionStatus.SUCCESS, "Collection stopped");
    }

    @Override
    public Map<String, String> getCollectionAudit() {
        Map<String, String> audit = new HashMap<String, String>();
        audit.put("File", String.valueOf(getParameters().get("file")));
        audit.put("Lines Read", String.valueOf(linesRead));
        return audit;
    }

    @Override
    public synchronized void onDestruction() throws CollectorException {
        try {
            file.close();
        } catch (IOException e) {
            throw new CollectorException("Cannot close " + getParameters().get("file") + ": " + e.getMessage());
        }
    }
}
