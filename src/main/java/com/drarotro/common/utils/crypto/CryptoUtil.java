/*
 * Computes message digests over strings, byte arrays or whole files and returns them as lowercase
 * hex text. Every path goes through generateDigest, which looks up a MessageDigest by the enum's
 * algorithm name and returns an empty array on failure. The hex wrappers then turn that empty
 * array into an empty string instead of throwing.
 */
package com.drarotro.common.utils.crypto;

import com.drarotro.common.utils.DataUtil;
import com.drarotro.common.utils.log.OBLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public final class CryptoUtil {

    private static final OBLogger logger = OBLogger.init(DataUtil.class);

    public static final String HEADER_KEY_CHECKSUM = "OB-CHECKSUM";
    public static final String HEADER_KEY_CHECKSUM_ALGO = "OB-CHECKSUM-ALGO";

    private CryptoUtil() {

    }

    /**
     * Encodes the key as UTF-8 and hashes it with SHA-1, so any input gives 40 hex characters (20
     * bytes). A null key throws from getBytes, and an encoding failure returns the empty string.
     */
    public static String generateSHA1String(String key) {
        try {
            return generateSHA1FromBytes(key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.error("Can not generate checksum from strange bytes chain", e);
        }
        return "";
    }

    /**
     * Generate the digest of the given bytes with the given algorithm.
     * Returns an empty array if the digest can not be computed.
     */
    public static byte[] generateDigest(byte[] key, SupportedDigestAlgo supportedDigestAlgo) {
        try {
            // An unknown algorithm name or a null algorithm lands in the catch below, so callers
            // get a zero-length digest instead of an exception.
            MessageDigest md = MessageDigest.getInstance(supportedDigestAlgo.getAlgoName());
            md.reset();
            md.update(key);
            return md.digest();
        } catch (Exception e) {
            logger.error("Can not generate checksum", e);
        }
        return new byte[0];
    }

    /**
     * Generate SHA1 string using Apache commons utils
     */
    public static String generateSHA1FromBytes(byte[] key) {
        return new String(Hex.encodeHex(generateDigest(key, SupportedDigestAlgo.SHA_1)));
    }

    public static String generateDigestFromBytes(byte[] key, SupportedDigestAlgo supportedDigestAlgo) {
        // Hex length follows the algorithm, for example 64 characters for SHA-256 and 128 for
        // SHA-512.
        return new String(Hex.encodeHex(generateDigest(key, supportedDigestAlgo)));
    }

    /**
     * Reads the whole file into memory before hashing. A null file returns null, read errors
     * propagate as IOException, and try-with-resources closes the stream.
     */
    public static String generateDigestFromFile(File pFile, SupportedDigestAlgo supportedDigestAlgo) throws IOException {
        if (pFile == null) {
            return null;
        }
        try (InputStream in = Files.newInputStream(pFile.toPath())) {
            return new String(Hex.encodeHex(generateDigest(IOUtils.toByteArray(in), supportedDigestAlgo)));
        }
    }


}
