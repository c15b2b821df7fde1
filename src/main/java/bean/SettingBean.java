/*
 * Read-only snapshot of a shop's settings: name, phone, address, notice and introduction texts,
 * category names, average cost, service phone, and flags for auto-accept, delivery fee display and
 * self-pickup. There are no setters; callers only read the values.
 */
package bean;

/**
 * 店铺设置资料（appshop 的 msg）
 */
public class SettingBean {

    public static class MsgBean {
        private String shopname;
        private String shopphone;
        private String shopaddress;
        private String notice_info;
        private String intr_info;
        /** 店铺分类名称，逗号分隔 */
        private String shoptype;
        private String averagecost;
        /** 平台客服电话，空则不显示联系客服 */
        private String kefuphone;
        /** 0 关闭，1 开启自动接单 */
        private String is_autopreceipt;
        /** 0 不显示配送费设置 */
        private String isshowpsf;
        /**
         * Unlike the string flags above, the two self-pickup settings are booleans and default to
         * false when never assigned.
         */
        private boolean is_show_ziti;
        private boolean is_ziti;

        public String getShopname() {
            return shopname;
        }

        public String getShopphone() {
            return shopphone;
        }

        public String getShopaddress() {
            return shopaddress;
        }

        public String getNotice_info() {
            return notice_info;
        }

        public String getIntr_info() {
            return intr_info;
        }

        public String getShoptype() {
            return shoptype;
        }

        public String getAveragecost() {
            return averagecost;
        }

        public String getKefuphone() {
            return kefuphone;
        }

        public String getIs_autopreceipt() {
            return is_autopreceipt;
        }

        public String getIsshowpsf() {
            return isshowpsf;
        }

        public boolean getIs_show_ziti() {
            return is_show_ziti;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }
    }
}
