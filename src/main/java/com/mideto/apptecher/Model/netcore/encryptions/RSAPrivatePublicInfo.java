/*
 * Plain holder filled by RSAEncrypt.genKeyPair; both strings are Base64 without line breaks.
 */
package com.mideto.apptecher.Model.netcore.encryptions;

/**
 * 一对 RSA 密钥的 Base64 文本
 */
public class RSAPrivatePublicInfo {
    public String PrivateKeyString;
    public String PublicKeyString;
}
