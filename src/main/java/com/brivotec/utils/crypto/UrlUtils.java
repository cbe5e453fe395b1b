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
        keyBytes = "AES_KEY_16_BYTES".getBytes();
        ivBytes = "AES_KEY_16_BYTES".getBytes();
        keySpec = new SecretKeySpec(keyBytes, "AES");
        ivSpec = new IvParameterSpec(ivBytes);
    }

    public static String encrypt(String str) {
        return encrypt(str, "utf-8");
    }

    public static String encrypt(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = instance.getBlockSize();
            byte[] bytes = str.getBytes(str2);
            int length = bytes.length;
            // NoPadding: zero-fill up to a multiple of the block size
            if (length % blockSize != 0) {
                length += blockSize - (bytes.length % blockSize);
            }
            byte[] bArr = new byte[length];
            System.arraycopy(bytes, 0, bArr, 0, bytes.length);
            instance.init(1, keySpec, ivSpec);
            return ByteCodec.encode(instance.doFinal(bArr));
        } catch (Exception e) {
            return str;
        }
    }

    public static String decrypt(String str) {
        return decrypt(str, "utf-8");
    }

    public static String decrypt(String str, String str2) {
        String str3;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            Cipher instance = Cipher.getInstance("AES/CBC/NoPadding");
            instance.init(2, keySpec, ivSpec);
            return new String(instance.doFinal(ByteCodec.decode(str)), str2).trim();
        } catch (Exception e) {
            e.printStackTrace();
            str3 = str;
        }
        return str3;
    }
}
