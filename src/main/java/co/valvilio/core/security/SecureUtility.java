package co.valvilio.core.security;

import co.valvilio.core.Exceptions.SecureUtilityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key and IV drawn from the key string. The same input always gives the same output,
 * so encrypted preference keys can be looked up again. Strings travel as Base64.
 */
public class SecureUtility implements ISecureUtility {
    private final SecretKeySpec secretKey;
    private final IvParameterSpec iv;

    public SecureUtility(String key) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            secretKey = new SecretKeySpec(
                    Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyBytes), 16), "AES");
            iv = new IvParameterSpec(MessageDigest.getInstance("MD5").digest(keyBytes));
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        }
    }

    @Override
    public String encrypt(String plain) {
        return Base64.getEncoder().encodeToString(encrypt(plain.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String decrypt(String encrypted) {
        return new String(decrypt(Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encrypt(byte[] plain) {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    @Override
    public byte[] decrypt(byte[] encrypted) {
        return run(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, iv);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(e);
        }
    }
}
