package com.drarotro.common.tools.crypto;

import com.drarotro.common.utils.ConfigurationFactory;
import com.drarotro.easycapture.core.model.exceptions.OBRuntimeException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Base64;

/**
 * Encrypts and decrypts strings as Base64 text: AES with a secret key, or RSA decryption with a
 * private key (the text having been encrypted with its public key). A null text stays null.
 */
public class OBCrypto {

    private final Key key;
    private final String transformation;

    public OBCrypto(Key secretKey) {
        this(secretKey, "AES/ECB/PKCS5Padding");
    }

    /**
     * AES with the key held by the given setting (tools.conf), so no key is written in the code.
     */
    public static OBCrypto fromSetting(String pSettingKey) {
        return new OBCrypto(new SecretKeySpec(ConfigurationFactory.getInstance().getConfiguration().getString(pSettingKey).getBytes(), "AES"));
    }

    public OBCrypto(PrivateKey privateKey) {
        this(privateKey, "RSA/ECB/PKCS1Padding");
    }

    private OBCrypto(Key key, String transformation) {
        this.key = key;
        this.transformation = transformation;
    }

    public String encrypt(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String text) {
        if (text == null) {
            return null;
        }
        return new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new OBRuntimeException("Can not " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the text", e);
        }
    }
}
