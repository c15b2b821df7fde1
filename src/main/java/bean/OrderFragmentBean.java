/*
 * Extends the new-order entry ProcessedNewOrderBean.MsgBean with order status, delivery type and
 * courier fields. An order-list item therefore carries every new-order getter as well.
 */
package bean;

/**
 * 订单列表 newapporder (msg 的一项): 新订单的字段, 加订单与配送状态
 */
public class OrderFragmentBean {

    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {
        private String status;
        private String orderstatus;
        private String pstype;
        /**
         * The only int among the added fields, so it reads 0 when not set, while the string fields
         * read null.
         */
        private int showsend;
        private String psyname;
        private String psyphone;
        private String psystatus;

        public String getStatus() {
            return status;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getPstype() {
            return pstype;
        }

        public int getShowsend() {
            return showsend;
        }

        public String getPsyname() {
            return psyname;
        }

        public String getPsyphone() {
            return psyphone;
        }

        public String getPsystatus() {
            return psystatus;
        }
    }
}
