package util;

/**
 * 表情符号过滤
 */

public class Emoji {
    /**
     * Returns source without emoji: pictographs, emoticons, flags, dingbats and the joiners and
     * variation selectors that build emoji sequences. Chinese text, letters, digits and common
     * punctuation are kept. "好评👍" gives "好评".
     */
    public static String deleteEmoji(String source) {
        StringBuilder sb = new StringBuilder(source.length());
        int i = 0;
        while (i < source.length()) {
            int codePoint = source.codePointAt(i);
            if (!isEmoji(codePoint)) {
                sb.appendCodePoint(codePoint);
            }
            i += Character.charCount(codePoint);
        }
        return sb.toString();
    }

    private static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、图形符号、旗帜
                || (codePoint >= 0x2600 && codePoint <= 0x27BF) // 杂项符号、装饰符号
                || (codePoint >= 0x2300 && codePoint <= 0x23FF) // 技术符号(⌚⏰等)
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF) // 箭头及星形等(⭐⭕)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F) // 变体选择符
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F) // 标签字符
                || codePoint == 0x200D                          // 零宽连接符
                || codePoint == 0x20E3;                         // 键帽组合符
    }
}
