/*
 * Holder for one preparation time choice; only is_select can change after creation, which lets a
 * screen move the selection between options.
 */
package com.lorbetec.ziti.Bean;

/**
 * 自取备餐时间选项（zitisetinfo 的 timelist 项）：value 提交给服务器，text 显示，is_select 为 "1" 表示选中
 */
public class ZitiTimeBean {

    public static class MsgBean {
        private String value;
        private String text;
        private String is_select;

        public String getValue() {
            return value;
        }

        public String getText() {
            return text;
        }

        public String getIs_select() {
            return is_select;
        }

        public void setIs_select(String is_select) {
            this.is_select = is_select;
        }
    }
}
