package util;

import java.util.List;

/**
 * 列表与字符串转换
 */

public class ListAndStringManager {
    /**
     * Joins the items of list with separator between them: ["1", "2", "3"] and "," give
     * "1,2,3". An empty list gives "".
     */
    public static String ListToString(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }
}
