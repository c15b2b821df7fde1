/*
 * Describes one specification type (MsgBean, with an id and a name) together with its options
 * (DetBean). Only DetBean implements Serializable, so a single option can travel in an Intent but
 * the enclosing MsgBean cannot.
 */
package bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品规格(getgoodsattr):规格类型及其规格项 det
 */
public class DishesFormatBean {

    public static class MsgBean {
        private String id;
        private String name;
        /**
         * Stays null until filled, and nothing here substitutes an empty list.
         */
        private List<DetBean> det;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<DetBean> getDet() {
            return det;
        }

        /** 规格项,随 Intent 传回添加商品页 */
        public static class DetBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
