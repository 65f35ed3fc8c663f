/*
 * Turns a Base32 module code into licence properties: the constructor decodes it, decrypts it with
 * Blowfish, loads the result as Properties text and parses its expiry, and the getters read from
 * those properties. Any failure along the way is caught, so callers check isVerified before
 * trusting getExpire or the other values.
 */
package com.ixleria.license.runtime;

import com.ixleria.license.util.Base32Util;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence data of one module. The code is Base32 text that decrypts, like the license file,
 * into the code's properties; a code that does not decode, decrypt and give an expiry is not
 * verified.
 */
public final class ModuleCode {
    // key placeholder
    private static final byte[] codeKey = new byte[]{0, 0, 0, 0, 0, 0, 0};

    private static final String cipherAlgorithm = "Blowfish";

    public static final String EXPIRE = "expire";
    public static final String NUM_USERS = "numUsers";
    public static final String PASSWORD = "password";
    public static final String ACTIVATED = "activated";

    Properties properties = new Properties();
    Date expire = null;
    boolean verified = false;

    /**
     * The decrypted properties replace the empty set only after the expiry parses, so a code
     * without an expire entry (parseLong of null throws) leaves properties empty, expire null and
     * verified false.
     */
    public ModuleCode(String code) {
        try {
            SecretKeySpec kspec = new SecretKeySpec(codeKey, cipherAlgorithm);
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, kspec);
            Properties decoded = new Properties();
            decoded.load(new ByteArrayInputStream(cipher.doFinal(Base32Util.decode(code.getBytes()))));
            expire = new Date(Long.parseLong(decoded.getProperty(EXPIRE)));
            properties = decoded;
            verified = true;
        } catch (Exception e) {
            // not verified
        }
    }

    public boolean isVerified() {
        return verified;
    }

    public Date getExpire() {
        return expire;
    }

    /**
     * An unverified code has empty properties, so this gives 0.
     */
    public long getNumUsers() {
        return Long.parseLong(properties.getProperty(NUM_USERS, "0"));
    }

    public char[] getPassword() {
        String password = properties.getProperty(PASSWORD);
        return password == null ? null : password.toCharArray();
    }

    /**
     * Only the text true, in any case, counts as activated; a missing entry is false.
     */
    public boolean isActivated() {
        return "true".equalsIgnoreCase(properties.getProperty(ACTIVATED));
    }

    public String toString() {
        return verified ? "verified, expires " + expire + ", users " + getNumUsers() : "not verified";
    }
}
