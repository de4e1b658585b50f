package com.drarotro.common.license.qlm.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Status flags of a license as the license server sends them: the status value is the OR of the
 * flags that apply, 0 meaning the key is unknown to the server.
 */
public enum ELicenseStatus {
    EKeyUknow(0),
    EKeyNotSet(1),
    EKeyPermanent(2),
    EKeyDemo(4),
    EKeyInvalid(8),
    EKeyProductInvalid(16),
    EKeyVersionInvalid(32),
    EKeyExpired(64),
    EKeyTampered(128),
    EKeyMachineInvalid(256),
    EKeyNeedsActivation(512),
    EKeyExceededAllowedInstances(1024),
    EKeyRevoked(2048);

    private final int value;

    ELicenseStatus(int value) {
        this.value = value;
    }

    /**
     * Every flag set in the given status value; a value with no known flag gives EKeyUknow.
     */
    public static ELicenseStatus[] valueOf(int status) {
        List<ELicenseStatus> flags = new ArrayList<>();
        for (ELicenseStatus s : values()) {
            // The test skips the zero flag, since (status & 0) == 0 would always match. For
            // example, 66 = 64 | 2 gives EKeyPermanent and EKeyExpired, in declaration order.
            if (s.value != 0 && (status & s.value) == s.value) {
                flags.add(s);
            }
        }
        // A value of 0, or one with only bits above 2048, gives just EKeyUknow.
        if (flags.isEmpty()) {
            flags.add(EKeyUknow);
        }
        return flags.toArray(new ELicenseStatus[0]);
    }
}
