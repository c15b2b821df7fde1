package util;

import java.io.UnsupportedEncodingException;

/**
 * 按 GBK 编码的字节数计算字符串长度
 */

public class StringLength {
    /**
     * Length in GBK bytes: "ab中" gives 4, as the CJK character takes two bytes.
     */
    public static int CalculateStringLength(String strNumber) {
        String s = strNumber;
        String s1 = null;

        try {
            s1 = new String(s.getBytes("GBK"), "ISO8859_1");

        } catch (UnsupportedEncodingException e) {
        }
        return s1.length();

    }
}
