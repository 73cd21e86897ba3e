/*
 * MD5 of a string's UTF-8 bytes, formatted as lowercase hex.
 */
package com.bm001.jfe.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * 字符串的MD5，32位十六进制
     */
    public static String hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %032x restores leading zeros that
            // BigInteger drops, e.g. a digest starting 0x0a still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
