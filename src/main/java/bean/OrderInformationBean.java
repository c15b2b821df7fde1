/*
 * Order detail as one MsgBean holding codes and statuses, buyer and courier contacts, times, a
 * note, the shop and send types, and two lists. The two lists are the ordered goods and the cost
 * breakdown. OrderdetailBean adds nothing to ProcessedNewOrderBean's DetBean, so a goods row has
 * the same name, count and cost getters in both places.
 */
package bean;

import java.util.List;

/**
 * 订单详情 orderdetail 的 msg
 */
public class OrderInformationBean {

    public static class MsgBean {
        private String dno;
        private String daycode;
        private String status;
        /**
         * status, status1 and status2 are three separate strings. Nothing here derives one from
         * another.
         */
        private String status1;
        private String status2;
        private String buyername;
        private String buyerphone;
        /**
         * Primitive int and boolean, so they read 0 and false when not set rather than null.
         */
        private int orderNum;
        private boolean is_ziti;
        private String buyeraddress;
        private String psyname;
        private String psyphone;
        private String addtime;
        private String posttime;
        private String content;
        private String shoptype;
        private String sendtype;
        private String is_reback;
        /**
         * Both lists stay null until filled. Nothing here replaces them with empty lists.
         */
        private List<OrderdetailBean> orderdetail;
        private List<Costdetail> costdetail;

        public String getDno() {
            return dno;
        }

        public String getDaycode() {
            return daycode;
        }

        public String getStatus() {
            return status;
        }

        public String getStatus1() {
            return status1;
        }

        public String getStatus2() {
            return status2;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getBuyerphone() {
            return buyerphone;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }

        public String getBuyeraddress() {
            return buyeraddress;
        }

        public String getPsyname() {
            return psyname;
        }

        public String getPsyphone() {
            return psyphone;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getContent() {
            return content;
        }

        public String getShoptype() {
            return shoptype;
        }

        public String getSendtype() {
            return sendtype;
        }

        public String getIs_reback() {
            return is_reback;
        }

        public List<OrderdetailBean> getOrderdetail() {
            return orderdetail;
        }

        public List<Costdetail> getCostdetail() {
            return costdetail;
        }

        /** 订单商品: the same row as a new order's */
        public static class OrderdetailBean extends ProcessedNewOrderBean.MsgBean.DetBean {
        }

        /** 金额明细: 名称与金额 */
        public static class Costdetail {
            private String name;
            /**
             * The amount is held in content, unlike OrderPrintBean's CostdetailBean, where it is
             * named cost.
             */
            private String content;

            public String getName() {
                return name;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
