/*
 * Read-only holder for a shop's business statistics. Only the nested MsgBean carries data, and its
 * four values stay strings, so callers must parse them before doing any arithmetic.
 */
package bean;

/**
 * 营业统计(shopStatistics)
 */
public class BusinessStatisticsBean {

    public static class MsgBean {
        private String total;//营业额
        private String shopsubsidy;//商家补贴
        private String validcount;//有效订单
        private String invalidcount;//无效订单

        public String getTotal() {
            return total;
        }

        public String getShopsubsidy() {
            return shopsubsidy;
        }

        public String getValidcount() {
            return validcount;
        }

        public String getInvalidcount() {
            return invalidcount;
        }
    }
}
