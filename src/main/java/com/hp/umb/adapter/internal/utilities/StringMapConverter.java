package com.hp.umb.adapter.internal.utilities;

import java.util.Map;

/**
 * Utility class turning audit maps into text
 */
public final class StringMapConverter {

    private StringMapConverter() {
    }

    /**
     * @return one "key = value" line per entry, each ending in a newline
     */
    public static String mapToString(Map<String, String> map) {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            buf.append(entry.getKey()).append(" = ").append(entry.getValue()).append('\n');
        }
        return buf.toString();
    }
}
