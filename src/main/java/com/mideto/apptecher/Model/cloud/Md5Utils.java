/*
 * Computes the MD5 digest of a string as lowercase hex, giving an empty string for null or empty
 * input or when MD5 is unavailable.
 */
package com.mideto.apptecher.Model.cloud;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5加密
     *
     * @param input
     * @return
     */
    public static String encrypt(String input) {
        if (TextUtils.isEmpty(input))
            return "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            byte[] digestBytes = messageDigest.digest(input.getBytes());
            String code = "";
            for (byte bt : digestBytes) {
                // Masking with 0xff maps a signed byte into 0..255, and single digits are padded,
                // e.g. byte 0x0a gives "a" then "0a", so the 16 digest bytes always yield 32
                // characters.
                String hex = Integer.toHexString(bt & 0xff);
                hex = hex.length() == 1 ? "0" + hex : hex;
                code += hex;
            }
            return code;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
