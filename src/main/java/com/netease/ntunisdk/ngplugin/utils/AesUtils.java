/*
 * Decrypts a hex-encoded AES/CBC/PKCS5Padding ciphertext into a String: hexStringToBytes supplies
 * the bytes, and decrypt returns null on any failure.
 */
package com.netease.ntunisdk.ngplugin.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public AesUtils() {
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Empty input gives null, and an odd length drops the last character because the loop runs
        // length / 2 times.
        if (hexString.length() < 1)
            return null;
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16);
            int low = Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16);
            result[i] = (byte) (high * 16 + low);
        }
        return result;
    }

    public static String decrypt(String hexStringIn, String key) {
        try {
            byte[] data = hexStringToBytes(hexStringIn);

            // The key's default-charset bytes act as both key and IV, and the IV must be 16 bytes,
            // so only a 16-byte key initializes.
            IvParameterSpec iv = new IvParameterSpec(key.getBytes());
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, keyspec, iv);

            byte[] original = cipher.doFinal(data);


            return new String(original);

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
