package com.hp.umb.adapter;

import com.hp.umb.adapter.exceptions.AdapterInitializationException;
import com.hp.umb.adapter.internal.configuration.AdapterXmlConfiguration;

import java.io.File;
import java.nio.file.Files;

/**
 * An adapter for the tests, built from an AdapterConfiguration.xml text; it counts its onInit and
 * onExit calls, and its onInit fails when asked to.
 */
public class RecordingAdapter extends BaseAdapter {
    private static final long serialVersionUID = 1L;

    public int inits;
    public int exits;
    public boolean failInit;

    @Override
    public void onInit() throws AdapterInitializationException {
        inits++;
        if (failInit) {
            throw new AdapterInitializationException("initialization refused");
        }
    }

    @Override
    public void onExit() {
        exits++;
    }

    /**
     * @return the adapter configuration file holding the given attributes of the adapter element
     *         and the given children
     */
    public static File configurationFile(String adapterAttributes, String children) throws Exception {
        File file = File.createTempFile("AdapterConfiguration", ".xml");
        file.deleteOnExit();
        String xml = "<adapter xmlns=\"http://hp.com/umb/config\" version=\"1.0\" " + adapterAttributes + ">" + children + "</adapter>";
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file;
    }

    public static RecordingAdapter create(File configurationFile) {
        System.setProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY, configurationFile.getPath());
        try {
            return new RecordingAdapter();
        } finally {
            System.clearProperty(AdapterXmlConfiguration.ADAPTER_CONFIGURATION_PROPERTY);
        }
    }

    public static RecordingAdapter create(String adapterAttributes, String children) throws Exception {
        return create(configurationFile(adapterAttributes, children));
    }

    /**
     * @return how many live threads have a name that starts with the prefix
     */
    public static int threadsNamed(String prefix) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}
