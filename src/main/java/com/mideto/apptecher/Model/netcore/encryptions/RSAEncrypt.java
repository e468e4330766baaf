/*
 * Creates an RSA key pair as Base64 text, turns a Base64 PKCS#8 private key back into a
 * PrivateKey, and decrypts PKCS#1 v1.5 padded data with that key. loadPrivateKeyByStr reverses the
 * private half of genKeyPair's output, and its result is what decrypt expects.
 */
package com.mideto.apptecher.Model.netcore.encryptions;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 密钥对的生成、加载与解密
 */
public class RSAEncrypt {

    /**
     * 生成 1024 位密钥对，公钥 X.509、私钥 PKCS#8，均为 Base64 文本
     */
    public static RSAPrivatePublicInfo genKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair keyPair = generator.generateKeyPair();
            RSAPrivatePublicInfo info = new RSAPrivatePublicInfo();
            // NO_WRAP keeps each key on one line; the Base64.DEFAULT decoding in
            // loadPrivateKeyByStr reads this form.
            info.PublicKeyString = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            info.PrivateKeyString = Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP);
            return info;
        } catch (Exception e) {
            // Checked exceptions are wrapped in an unchecked one, so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static PrivateKey loadPrivateKeyByStr(String privateKeyStr) throws Exception {
        byte[] buffer = Base64.decode(privateKeyStr, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(buffer));
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] cipherData) throws Exception {
        if (privateKey == null) {
            throw new Exception("解密私钥为空");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // doFinal handles a single block. The input may be at most the key size, 128 bytes for a
        // 1024-bit key, and the output is at most 117 bytes.
        return cipher.doFinal(cipherData);
    }
}
