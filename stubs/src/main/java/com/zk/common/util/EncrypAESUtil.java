/*
 * Stand-in for the platform's app-token cipher (com.zk.common.util.EncrypAESUtil): AES/GCM with a
 * random key made once per process (no fixed key), so only tokens this process issued decrypt.
 * Tokens are URL-safe Base64 of IV + ciphertext.
 */
package com.zk.common.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class EncrypAESUtil {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKey KEY = newKey();
    private static final int IV_LEN = 12;

    private EncrypAESUtil() {
    }

    private static SecretKey newKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES");
            kg.init(128, RANDOM);
            return kg.generateKey();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 加密成令牌 */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(128, iv));
            byte[] enc = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(iv.length + enc.length).put(iv).put(enc).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 解密令牌；不是本进程签发的令牌返回 null */
    public static String decryptToString(String token) {
        if (token == null) {
            return null;
        }
        try {
            byte[] all = Base64.getUrlDecoder().decode(token.trim());
            if (all.length <= IV_LEN) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(128, all, 0, IV_LEN));
            return new String(cipher.doFinal(all, IV_LEN, all.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }
}
