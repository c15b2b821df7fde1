/*
 * Describes one new order as MsgBean: an id and codes, buyer contact details, the post time, the
 * payment status, money fields, a count, an is_ziti flag and the goods rows in det. Both classes
 * are reused by inheritance. OrderFragmentBean.MsgBean extends MsgBean, while
 * OrderInformationBean.OrderdetailBean and OrderParticular extend DetBean. Changing a field or
 * getter here changes all of them.
 */
package bean;

import java.util.List;

/**
 * 新订单 appwaitorder (msg 的一项)
 */
public class ProcessedNewOrderBean {

    public static class MsgBean {
        private String id;
        private String dno;
        private String daycode;
        private String buyername;
        private String buyerphone;
        private String buyeraddress;
        private String posttime;
        private String paystatustype;
        /**
         * The only double among the money fields. servicecost, allcost and shopcost stay strings,
         * so comparing them with this value needs parsing first.
         */
        private double expectincome;
        private String content;
        private String servicecost;
        private String allcost;
        private String shopcost;
        /**
         * Primitive int and boolean, so they read 0 and false when not set rather than null.
         */
        private int orderNum;
        private boolean is_ziti;
        /**
         * Null until filled. Subclasses see the same list through getDet.
         */
        private List<DetBean> det;

        public String getId() {
            return id;
        }

        public String getDno() {
            return dno;
        }

        public String getDaycode() {
            return daycode;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getBuyerphone() {
            return buyerphone;
        }

        public String getBuyeraddress() {
            return buyeraddress;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getPaystatustype() {
            return paystatustype;
        }

        public double getExpectincome() {
            return expectincome;
        }

        public String getContent() {
            return content;
        }

        public String getServicecost() {
            return servicecost;
        }

        public String getAllcost() {
            return allcost;
        }

        public String getShopcost() {
            return shopcost;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }

        public List<DetBean> getDet() {
            return det;
        }

        /** 订单商品 */
        public static class DetBean {
            /**
             * Every row value is a string, including count and cost, so totals must be parsed
             * before summing.
             */
            private String goodsname;
            private String goodscount;
            private String goodscost;

            public String getGoodsname() {
                return goodsname;
            }

            public String getGoodscount() {
                return goodscount;
            }

            public String getGoodscost() {
                return goodscost;
            }
        }
    }
}
