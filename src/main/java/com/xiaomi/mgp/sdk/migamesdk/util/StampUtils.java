package com.xiaomi.mgp.sdk.migamesdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Time stamps and nonces for the SDK server's requests.
 */
public class StampUtils {
    private static final SecureRandom random = new SecureRandom();

    /**
     * Seconds since the epoch.
     */
    public static long timestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A one-off nonce for a request to url: 32 hex digits of the MD5 of the url, the time and a
     * random number.
     */
    public static String randstamp(String url) {
        String seed = url + "|" + System.nanoTime() + "|" + random.nextLong();
        try {
            return hex(MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Two lower-case hex digits a byte.
     */
    public static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
