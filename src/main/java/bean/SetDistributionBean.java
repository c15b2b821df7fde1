/*
 * One delivery fee tier pairing a distance range with its cost, both as text, exposed only through
 * getters.
 */
package bean;

/**
 * 配送费（getpsinfo 的 msg 列表项）：距离区间与费用
 */
public class SetDistributionBean {

    public static class MsgBean {
        private String range;
        private String cost;

        public String getRange() {
            return range;
        }

        public String getCost() {
            return cost;
        }
    }
}
