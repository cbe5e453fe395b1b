/*
 * Encrypts and decrypts strings with AES in CBC mode, using one key and IV built in the static
 * block, and moves the ciphertext to and from text through ByteCodec. Both directions return an
 * empty string for null or empty input. If any step throws, they return the input unchanged.
 */
package com.brivotec.utils.crypto;

import android.text.TextUtils;

import com.brivotec.utils.codec.ByteCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UrlUtils {
    private static final byte[] keyBytes;
    private static final byte[] ivBytes;
    private static final SecretKeySpec keySpec;
    private static final IvParameterSpec ivSpec;

    static {
        // Both specs are built once when the class loads and are shared by every call. getBytes
        // uses the platform default charset here.
        keyBytes = "AES_KEY_16_BYTES".getBytes();
        ivBytes = "AES_KEY_16_BYTES".getBytes();
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = new IvParameterSpec(ivBytes);
    }

    public static String encrypt(String text) {
        return encrypt(text, "utf-8");
    }

    public static String encrypt(String text, String charsetName) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] bytes = text.getBytes(charsetName);
            int length = bytes.length;
            // NoPadding: zero-fill up to a multiple of the block size
            if (length % blockSize != 0) {
                // Because the cipher runs without padding, the length is rounded up to a block
                // multiple. For example, 20 bytes with a block size of 16 gives 20 % 16 = 4, so 12
                // is added and the length becomes 32. The new array's last 12 bytes stay zero.
                length += blockSize - (bytes.length % blockSize);
            }
            byte[] padded = new byte[length];
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return ByteCodec.encode(cipher.doFinal(padded));
        } catch (Exception e) {
            return text;
        }
    }

    public static String decrypt(String text) {
        return decrypt(text, "utf-8");
    }

    public static String decrypt(String text, String charsetName) {
        String result;
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // trim strips the zero bytes that encrypt appended, since they decode to characters at
            // or below space. It also strips any leading or trailing whitespace that was in the
            // original text.
            return new String(cipher.doFinal(ByteCodec.decode(text)), charsetName).trim();
        } catch (Exception e) {
            e.printStackTrace();
            result = text;
        }
        return result;
    }
}
