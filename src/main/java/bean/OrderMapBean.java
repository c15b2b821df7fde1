/*
 * Carries three coordinate pairs as strings inside MsgBean, one each for the shop, the buyer and
 * the courier. The outer class and MsgBean both implement Serializable, so either can be put into
 * an Intent. The strings must be parsed to numbers before they are used as coordinates.
 */
package bean;

import java.io.Serializable;

/**
 * 订单位置 orderlocationinfo 的 msg: 商家、顾客、配送员的经纬度(随 Intent 传给地图页)
 */
public class OrderMapBean implements Serializable {

    public static class MsgBean implements Serializable {
        private String shoplat;
        private String shoplng;
        private String buyerlat;
        private String buyerlng;
        private String psylat;
        private String psylng;

        public String getShoplat() {
            return shoplat;
        }

        public String getShoplng() {
            return shoplng;
        }

        public String getBuyerlat() {
            return buyerlat;
        }

        public String getBuyerlng() {
            return buyerlng;
        }

        public String getPsylat() {
            return psylat;
        }

        public String getPsylng() {
            return psylng;
        }
    }
}
