/*
 * Holds an error flag and one nested MsgBean of values. Unlike the other beans, MsgBean mixes
 * types: yuecost is an int, allcost a double, and the rest are strings.
 */
package bean;

public class StoreOperationBean {

    private boolean error;
    /**
     * Null until setMsg is called, so callers check it before reading its fields.
     */
    private MsgBean msg;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public static class MsgBean {

        private String shopcost;
        private String plateshopid;
        /**
         * An int defaulting to 0, so it holds only whole numbers and an unset value reads the same
         * as zero.
         */
        private int yuecost;
        private String plateshopname;
        /**
         * A double defaulting to 0.0; values such as 0.1 are stored as binary approximations, so
         * exact comparisons on sums can fail.
         */
        private double allcost;
        /**
         * is_hui and is_selfsitecx are flag-like strings with no parsing, so callers compare the
         * text themselves and see null when unset.
         */
        private String is_hui;
        private String is_selfsitecx;

        public String getIs_selfsitecx() {
            return is_selfsitecx;
        }

        public void setIs_selfsitecx(String is_selfsitecx) {
            this.is_selfsitecx = is_selfsitecx;
        }

        public String getIs_hui() {
            return is_hui;
        }

        public void setIs_hui(String is_hui) {
            this.is_hui = is_hui;
        }

        public double getAllcost() {
            return allcost;
        }

        public void setAllcost(double allcost) {
            this.allcost = allcost;
        }

        public int getYuecost() {
            return yuecost;
        }

        public void setYuecost(int yuecost) {
            this.yuecost = yuecost;
        }

        public String getShopcost() {
            return shopcost;
        }

        public void setShopcost(String shopcost) {
            this.shopcost = shopcost;
        }

        public String getPlateshopid() {
            return plateshopid;
        }

        public void setPlateshopid(String plateshopid) {
            this.plateshopid = plateshopid;
        }

        public String getPlateshopname() {
            return plateshopname;
        }

        public void setPlateshopname(String plateshopname) {
            this.plateshopname = plateshopname;
        }
    }
}
