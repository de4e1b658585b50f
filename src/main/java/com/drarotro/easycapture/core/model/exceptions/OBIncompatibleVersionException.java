/*
 * Exception that records the actual and the required OBVersion next to its message. All three
 * constructors end in the last one, which stores both versions.
 */
package com.drarotro.easycapture.core.model.exceptions;

import com.drarotro.easycapture.core.model.general.OBVersion;

public class OBIncompatibleVersionException extends OBException {

    private final OBVersion requiredVersion;

    private final OBVersion actualVersion;

    public OBIncompatibleVersionException(String message) {
        // The message-only form leaves both versions null.
        this(message, null, null);
    }

    public OBIncompatibleVersionException(OBVersion pActualVersion, OBVersion requiredVersion) {
        // Both versions are concatenated into the message, so a null version shows as the text
        // null.
        this("Incompatible versions. Actual version is " + pActualVersion + ", Required version is " + requiredVersion, pActualVersion, requiredVersion);
    }

    /**
     * Parameters come actual first, then required, the reverse of the field declaration order, so
     * check the argument order at call sites.
     */
    public OBIncompatibleVersionException(String message, OBVersion pActualVersion, OBVersion requiredVersion) {
        super(message);
        this.requiredVersion = requiredVersion;
        actualVersion = pActualVersion;
    }
}
