/*
 * Decrypts a string in two steps: Codec.Decoder turns it into bytes, AES with the key from
 * CipherClient.solcue() decrypts them, and the result becomes a String in the platform default
 * charset.
 */
package com.telbetro.lyricalvideomaker.Ads;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.idik.lib.cipher.so.CipherClient;

public class AesDecryptor {

    /**
     * Read once when the class initialises; its default-charset bytes must be 16, 24 or 32 long or
     * cipher init throws InvalidKeyException.
     */
    private static String secretKey = CipherClient.solcue();
    private static Codec.Decoder decoder = new Codec.Decoder();

    public static String decrypt(String encrypted)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return new String(aesDecrypt(decoder.decode(encrypted)));
    }

    private static byte[] aesDecrypt(byte[] encrypted) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }
}
