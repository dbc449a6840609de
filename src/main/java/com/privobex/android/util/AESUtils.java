package com.privobex.android.util;

import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密工具（打卡二维码内容）
 *
 * The QR code has to be readable by the guide's scanner from the key alone, so no IV travels with
 * it: AES/ECB/PKCS5Padding. The key string is used as it is given: its UTF-8 bytes, zero-padded to
 * the next AES key size (16, 24 or 32 bytes). A key longer than 32 bytes is refused with an
 * exception, which the caller handles.
 */
public class AESUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final int[] KEY_SIZES = {16, 24, 32};

    /**
     * 加密 content（UTF-8），返回密文
     */
    public static byte[] encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return cipher.doFinal(content.getBytes("UTF-8"));
    }

    /**
     * 字节数组转十六进制字符串（小写，每字节两位）
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
            sb.append(Character.forDigit(b & 0x0f, 16));
        }
        return sb.toString();
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] raw = key.getBytes("UTF-8");
        for (int size : KEY_SIZES) {
            if (raw.length <= size) {
                return new SecretKeySpec(Arrays.copyOf(raw, size), "AES");
            }
        }
        throw new InvalidKeyException("AES key longer than 32 bytes");
    }
}
