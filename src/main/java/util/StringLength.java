/*
 * Decoding GBK bytes as ISO-8859-1 yields one character per byte, so the length equals the GBK
 * byte count; "a中" gives 3.
 */
package util;

import java.io.UnsupportedEncodingException;

/**
 * 按 GBK 编码的字节数计算字符串长度
 */

public class StringLength {
    public static int CalculateStringLength(String text) {
        String oneCharPerByte = null;

        try {
            oneCharPerByte = new String(text.getBytes("GBK"), "ISO8859_1");

        } catch (UnsupportedEncodingException e) {
        }
        return oneCharPerByte.length();

    }
}
