/*
 * Builds and splits identifiers of the form actionGroup##adapter##flow. buildSourceIdentifier
 * joins the three names with the separator, and each getter splits on it and picks one field by
 * position. getLegacyFormat drops the leading action group from a three-field identifier.
 */
package com.hp.umb.adapter.utilities;

public final class SourceIdentifier {

    private static String SEPARATOR = "##";

    // all constructors are private as this is a util class
    private SourceIdentifier() {
    };

    public static String getActionGroupName(String sourceIdentifier) {
        String[] sourceIdentifierFields = sourceIdentifier.split(SEPARATOR);
        return sourceIdentifierFields[0];
    }

    public static String getAdapterName(String sourceIdentifier) {
        String[] sourceIdentifierFields = sourceIdentifier.split(SEPARATOR);
        // An identifier with no "##" has only one field, so index 1 throws
        // ArrayIndexOutOfBoundsException; index 2 in getFlowName needs three fields.
        return sourceIdentifierFields[1];
    }

    public static String getFlowName(String sourceIdentifier) {
        String[] sourceIdentifierFields = sourceIdentifier.split(SEPARATOR);
        return sourceIdentifierFields[2];
    }

    @Deprecated
    public static String getLegacyFormat(String sourceIdentifier) {
        String[] sourceIdentifierFields = sourceIdentifier.split(SEPARATOR);
        // For example, "g##a##f" gives "a##f", while a two-field "a##f" comes back unchanged.
        if (sourceIdentifierFields.length == 3) {
            return sourceIdentifierFields[1] + SEPARATOR + sourceIdentifierFields[2];
        } else {
            return sourceIdentifier;
        }
    }

    public static String buildSourceIdentifier(String actionGroupName, String adapterName, String flowName) {
        // Names must not contain "##" themselves, or the getters will split at the wrong place and
        // return the wrong field.
        return actionGroupName + SEPARATOR + adapterName + SEPARATOR + flowName;
    }

}
