/*
 * Encrypts a string with an RSA public key in one static call and keeps no state between calls.
 */
package com.telvinia.snapmerchant.payment_util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {

    // Encrypts the text with the Base64-encoded X.509 public key; returns null on failure
    public static String encrypt(String plainText, String key) {
        String result = null;
        try {
            KeyFactory keyFact = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            PublicKey pubKey = keyFact.generatePublic(keySpec);
            // PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, for example
            // 245 UTF-8 bytes for a 2048-bit key; longer input throws, and the method returns
            // null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] cipherData = cipher.doFinal(plainText.getBytes("UTF-8"));
            // DEFAULT flags wrap the output with a line break every 76 characters.
            result =  Base64.encodeToString(cipherData,Base64.DEFAULT);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

}
