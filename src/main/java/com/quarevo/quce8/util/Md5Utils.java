/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters, two per
 * byte. If getting the digest or the UTF-8 encoding throws, it returns the input text instead.
 */
package com.quarevo.quce8.util;

import java.security.MessageDigest;

/**
 *  <b>Func:</b> Md5加密 <br/>
 */

public class Md5Utils {

    /**
     * Md5加密,失败时返回原字符串
     */
    public static String encodeByMd5(String str) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes("utf-8"));
            // md5摘要结果,逐字节转换为16进制字符
            byte[] bytes = messageDigest.digest();

            for (byte b : bytes) {
                sb.append(byteHex(b));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 将字节换为字符串
     */
    private static String byteHex(byte b) {
        char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        char[] hex = new char[2];
        // The mask keeps the index in 0..15 even though the byte is sign-extended to int first;
        // for -1 both halves give 15, so the pair is "ff".
        hex[0] = digits[(b >>> 4) & 0X0F];
        hex[1] = digits[b & 0X0F];
        return new String(hex);
    }

}
