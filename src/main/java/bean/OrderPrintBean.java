/*
 * Gathers everything needed to print a receipt in MsgBean: site and shop names, times, a note,
 * buyer details, goods lines, extra cost lines, and amount and status strings. OrderdetBean and
 * CostdetailBean each describe one printed row. All amounts stay strings, so they appear exactly
 * as received unless the printing code formats them.
 */
package bean;

import java.util.List;

/**
 * 小票打印数据（getorderprintdata 的 msg）
 */
public class OrderPrintBean {

    public static class MsgBean {
        /** 当日订单序号 */
        private String daycode;
        private String sitename;
        private String shopname;
        private String addtime;
        private String posttime;
        private String beizhu;
        /**
         * Primitive boolean, so it reads false when not set.
         */
        private boolean is_ziti;
        /**
         * Both lists stay null until filled, so printing code has to handle null lists as well as
         * empty ones.
         */
        private List<OrderdetBean> orderdet;
        private List<CostdetailBean> costdetail;
        /**
         * yuancost and paycost are separate strings. Nothing here computes them from the goods or
         * cost lines.
         */
        private String yuancost;
        private String orderstatus;
        private String paycost;
        private String buyeraddress;
        private String buyerphone;
        private String buyername;
        private String buyernum;

        public String getDaycode() {
            return daycode;
        }

        public String getSitename() {
            return sitename;
        }

        public String getShopname() {
            return shopname;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getPosttime() {
            return posttime;
        }

        public String getBeizhu() {
            return beizhu;
        }

        public boolean getIs_ziti() {
            return is_ziti;
        }

        public List<OrderdetBean> getOrderdet() {
            return orderdet;
        }

        public List<CostdetailBean> getCostdetail() {
            return costdetail;
        }

        public String getYuancost() {
            return yuancost;
        }

        public String getOrderstatus() {
            return orderstatus;
        }

        public String getPaycost() {
            return paycost;
        }

        public String getBuyeraddress() {
            return buyeraddress;
        }

        public String getBuyerphone() {
            return buyerphone;
        }

        public String getBuyername() {
            return buyername;
        }

        public String getBuyernum() {
            return buyernum;
        }

        /** 商品：名称、数量、小计 */
        public static class OrderdetBean {
            /**
             * The count field is goodscounts, with a trailing s, unlike goodscount in
             * ProcessedNewOrderBean's DetBean, so the two row types are not interchangeable.
             */
            private String goodsname;
            private String goodscounts;
            private String allcost;

            public String getGoodsname() {
                return goodsname;
            }

            public String getGoodscounts() {
                return goodscounts;
            }

            public String getAllcost() {
                return allcost;
            }
        }

        /** 其他费用：名称、金额 */
        public static class CostdetailBean {
            private String name;
            /**
             * The amount is named cost here, while OrderInformationBean's Costdetail keeps it in
             * content.
             */
            private String cost;

            public String getName() {
                return name;
            }

            public String getCost() {
                return cost;
            }
        }
    }
}
