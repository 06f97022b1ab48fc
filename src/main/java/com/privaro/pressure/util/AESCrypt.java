/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS7 padding, and exchanges the ciphertext
 * as Base64 text. Both directions build the key through getKey from the password and use the same
 * sixteen-byte IV of zeros, so text only decrypts with the password that was passed to encrypt.
 * Crypto and encoding failures are caught, printed and returned as an empty string. A null
 * argument is not caught and throws NullPointerException.
 */
package com.privaro.pressure.util;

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

public final class AESCrypt{

    /**
     * Encrypt
     */
    public static String encrypt(String password, String cleartext) throws NullPointerException {
        try {
            SecretKeySpec key = getKey(password);
            byte[] clear = cleartext.getBytes("UTF8");
            // An IV must be one AES block of 16 bytes; decrypt builds the identical zero-filled
            // block, and the two must stay in step or decryption fails.
            byte[] start = new byte[0x10];
            Arrays.fill(start, (byte)0);

            IvParameterSpec ivSpec = new IvParameterSpec(start);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            // PKCS7 padding always adds 1 to 16 bytes, so a 5-byte cleartext becomes one 16-byte
            // block and a 16-byte cleartext becomes 32 bytes before Base64 encoding.
            byte[] encrypted = cipher.doFinal(clear);

            // Base64.DEFAULT adds line breaks to the output; decrypt decodes with the same flag,
            // which accepts them.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
                | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Decrypt
     */
    public static String decrypt(String password, String encrypted) throws NullPointerException {
        try {
            SecretKeySpec key = getKey(password);
            byte[] start = new byte[0x10];
            Arrays.fill(start, (byte)0);
            IvParameterSpec ivSpec = new IvParameterSpec(start);

            byte[] enc = Base64.decode(encrypted, Base64.DEFAULT);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            // A wrong password or altered ciphertext usually surfaces here as BadPaddingException,
            // which is caught below and yields an empty string.
            byte[] decrypted = cipher.doFinal(enc);
            return new String(decrypted);
        } catch (InvalidKeyException | UnsupportedEncodingException | NoSuchAlgorithmException
                | BadPaddingException | NoSuchPaddingException | IllegalBlockSizeException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Generate the encryption key
     */
    private static SecretKeySpec getKey(String password) throws UnsupportedEncodingException {

        // We need to adapt this as AES must have 128, 192 or 256 bits key
        int pwlen = 0x20; // 256 bits (32 Bytes)
        // The key is always 32 bytes, which gives AES-256. The password's UTF-8 bytes are copied
        // into a zero-filled buffer and cut off at 32. For example, "abc" gives its 3 bytes
        // followed by 29 zeros, and any two passwords sharing their first 32 UTF-8 bytes give the
        // same key.
        byte[] pw = new byte[pwlen];
        Arrays.fill(pw, (byte)0);
        byte[] guts = password.getBytes("UTF-8");
        int len = 0;
        if(guts.length < pwlen) {
            len = guts.length;
        } else {
            len = pwlen;
        }
        // len is the smaller of the password byte length and 32, which keeps the copy inside both
        // arrays.
        System.arraycopy(guts, 0, pw, 0, len);

        return new SecretKeySpec(pw, "AES");
    }


}
