/*
 * Lists the digest algorithms the crypto helpers accept, each carrying the standard name passed to
 * MessageDigest, and maps user-supplied names back to constants.
 */
package com.drarotro.common.utils.crypto;

import com.drarotro.easycapture.core.model.exceptions.OBException;

import java.util.Arrays;
import java.util.stream.Collectors;

public enum SupportedDigestAlgo {
    MD2("MD2"),
    MD5("MD5"),
    SHA_1("SHA-1"),
    SHA_224("SHA-224"),
    SHA_256("SHA-256"),
    SHA_384("SHA-384"),
    SHA_512("SHA-512");

    private String algoName;

    public static final SupportedDigestAlgo DEFAULT_ALGO = SHA_1;

    SupportedDigestAlgo(String algoName) {
        this.algoName = algoName;
    }

    public String getAlgoName() {
        return algoName;
    }

    /**
     * Compares against the algorithm name, ignoring case, and not against the constant name:
     * "sha-256" gives SHA_256 but "SHA_256" throws. A null name matches nothing and throws, and
     * the message lists all seven names separated by commas.
     */
    public static SupportedDigestAlgo build(String algoName) throws UnsupportedDigestAlgo {
        for (SupportedDigestAlgo digestAlgo : SupportedDigestAlgo.values()) {
            if (digestAlgo.getAlgoName().equalsIgnoreCase(algoName)) {
                return digestAlgo;
            }
        }
        String supportedAlgorithms = Arrays.stream(SupportedDigestAlgo.values()).map(SupportedDigestAlgo::getAlgoName).collect(Collectors.joining(", "));
        throw new UnsupportedDigestAlgo("Digest Algorithm \"" + algoName + "\" is not supported. Supported algorithms are : " + supportedAlgorithms);
    }

    public static class UnsupportedDigestAlgo extends OBException {
        public UnsupportedDigestAlgo(String message) {
            super(message);
        }
    }


}
