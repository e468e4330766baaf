/*
 * AES in CBC mode with PKCS5 padding, driven by text keys. The key and IV strings are taken as
 * UTF-8 bytes and cut or zero-padded to 32 and 16 bytes, and ciphertext travels as Base64. encrypt
 * and decrypt both go through encryptDecrypt, which reuses the one Cipher and two buffers held by
 * the instance, so concurrent calls on one instance would overwrite each other's key and IV.
 */
package com.mideto.apptecher.Model;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CrossPlatformEncryption {

    private static enum EncryptMode {
        ENCRYPT,
        DECRYPT;
    }

    Cipher _cx;
    byte[] _key;
    byte[] _iv;

    public CrossPlatformEncryption() throws NoSuchAlgorithmException, NoSuchPaddingException {

        // Cipher.getInstance throws the checked exceptions declared by this constructor, so
        // callers must handle them.
        _cx = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The fixed 32-byte buffer means the key is always AES-256, whatever the length of the key
        // string.
        _key = new byte[32]; // AES-256 key
        _iv = new byte[16]; // AES CBC IV
    }

    public String encrypt(String PlainText, String KeyValue, String IvValue) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encryptDecrypt(PlainText, KeyValue, EncryptMode.ENCRYPT, IvValue);
    }

    public String decrypt(String CodeText, String KeyValue, String IvValue) throws InvalidKeyException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return encryptDecrypt(CodeText, KeyValue, EncryptMode.DECRYPT, IvValue);
    }

    private String encryptDecrypt(String PlainText, String KeyValue, EncryptMode m, String IvValue) throws UnsupportedEncodingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {

        String out = "";// output string

        // Both buffers are zeroed first, so a short key leaves no bytes from a previous call;
        // "abc" becomes 3 key bytes followed by 29 zeros.
        Arrays.fill(_key, (byte) 0);
        Arrays.fill(_iv, (byte) 0);
        int byteLen = KeyValue.getBytes("UTF-8").length; // make sure the size

        // Keys longer than 32 UTF-8 bytes are cut to their first 32 bytes.
        if (KeyValue.getBytes("UTF-8").length > _key.length)
            byteLen = _key.length;
        System.arraycopy(KeyValue.getBytes("UTF-8"), 0, _key, 0, byteLen);

        // The IV follows the same rule with a 16-byte limit.
        int byteLen2 = IvValue.getBytes("UTF-8").length; // make sure the size

        if (IvValue.getBytes("UTF-8").length > _iv.length)
            byteLen2 = _iv.length;
        System.arraycopy(IvValue.getBytes("UTF-8"), 0, _iv, 0, byteLen2);

        SecretKeySpec KS = new SecretKeySpec(_key, "AES");
        IvParameterSpec IVS = new IvParameterSpec(_iv);

        if (m.equals(EncryptMode.ENCRYPT)) {
            // encryption pass
            _cx.init(Cipher.ENCRYPT_MODE, KS, IVS);
            byte[] encVal = _cx.doFinal(PlainText.getBytes("UTF-8"));
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline.
            out = Base64.encodeToString(encVal, Base64.DEFAULT);
        }

        if (m.equals(EncryptMode.DECRYPT)) {
            _cx.init(Cipher.DECRYPT_MODE, KS, IVS);
            // Decoding tolerates the line breaks that encryption leaves in, so output from encrypt
            // decrypts directly.
            byte[] decryptedVal = Base64.decode(PlainText.getBytes(), Base64.DEFAULT);
            byte[] val = _cx.doFinal(decryptedVal);
            // The plaintext is built with the platform default charset, while encryption used
            // UTF-8.
            out = new String(val);
        }

        // Only the trailing newline is stripped from encrypted output; line breaks inside longer
        // output stay.
        if (m.equals(EncryptMode.ENCRYPT) && out.endsWith("\n"))
            return out.substring(0, out.length() - 1);
        else
            return out;
    }
}
