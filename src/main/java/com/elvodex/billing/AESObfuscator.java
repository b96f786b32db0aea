package com.elvodex.billing;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the in-app purchase records with AES under a key derived from the package name and the
 * device identity, so that a record copied from another device or edited by hand fails to decode.
 * The key is derived once and kept until reset(); while it is kept, new instances use it whatever
 * they are given.
 */
public class AESObfuscator {
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String KEY_FACTORY = "PBKDF2WithHmacSHA1";
    private static final String HEADER = "com.elvodex.billing.AESObfuscator-1|";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;
    private static final int KEY_ITERATIONS = 1024;
    private static final int KEY_BITS = 128;

    /**
     * Shared by all instances and read or written only while the class lock is held.
     */
    private static SecretKeySpec sKey = null;

    private final SecretKeySpec mKey;

    public AESObfuscator(String packageName, String deviceIdentity) {
        synchronized (AESObfuscator.class) {
            if (sKey == null) {
                sKey = deriveKey(packageName, deviceIdentity);
            }
            mKey = sKey;
        }
    }

    public static synchronized boolean isReady() {
        return sKey != null;
    }

    /** Drops the kept key, so that the next instance derives it again. */
    public static synchronized void reset() {
        sKey = null;
    }

    public String obfuscate(String original) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call, so the same input gives a different output every time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal((HEADER + original).getBytes(UTF8));
            // The record is the IV followed by the ciphertext. For "true", 36 header bytes plus 4
            // make 40, PKCS5 padding brings that to 48, so the record is 64 bytes, or 88 Base64
            // characters.
            byte[] record = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, record, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, record, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(record, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }

    public String unobfuscate(String obfuscated) throws ValidationException {
        try {
            byte[] record = Base64.decode(obfuscated, Base64.NO_WRAP);
            // At least one byte must follow the IV; a record that holds only the IV has nothing to
            // decrypt.
            if (record.length <= IV_LENGTH) {
                throw new ValidationException("Record too short");
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(record, 0, IV_LENGTH));
            String plain = new String(cipher.doFinal(record, IV_LENGTH, record.length - IV_LENGTH), UTF8);
            // A wrong key usually fails the padding check in doFinal; when it does not, the
            // missing header catches it.
            if (!plain.startsWith(HEADER)) {
                throw new ValidationException("Header not found (invalid data or key)");
            }
            return plain.substring(HEADER.length());
        } catch (IllegalArgumentException e) {
            throw new ValidationException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new ValidationException(e.getMessage());
        }
    }

    private static SecretKeySpec deriveKey(String packageName, String deviceIdentity) {
        try {
            // The package name serves both as part of the password and as the salt; 1024 rounds
            // yield 128 bits, an AES-128 key.
            PBEKeySpec spec = new PBEKeySpec((packageName + deviceIdentity).toCharArray(),
                    packageName.getBytes(UTF8), KEY_ITERATIONS, KEY_BITS);
            byte[] key = SecretKeyFactory.getInstance(KEY_FACTORY).generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Invalid environment", e);
        }
    }
}
