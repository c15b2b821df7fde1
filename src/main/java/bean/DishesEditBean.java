/*
 * Holds an error flag and one nested MsgBean whose fields are all strings, read and written
 * through plain accessors with no conversion or validation. Price, count and cost values stay as
 * text, so callers parse them before arithmetic, and any field never set reads back as null.
 */
package bean;

public class DishesEditBean {

    /**
     * Defaults to false until setError is called.
     */
    private boolean error;
    /**
     * Null until setMsg is called, so a chained getMsg().getX() call needs a null check first.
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

    /**
     * Declared static, so instances can be created without an outer DishesEditBean.
     */
    public static class MsgBean {

        /**
         * Every field below starts null; none has an initializer.
         */
        private String msjcost;
        private String have_det;
        private String img1;
        private String name;
        private String mtypeid;
        private String sggname;
        private String is_book;
        private String cgg;
        private String typeid;
        /**
         * validend and validstart are kept as the exact text given; no date parsing or ordering
         * check is done between them.
         */
        private String validend;
        private String goodattr;
        private String title;
        /**
         * price is a String, so comparing two prices as text does not follow numeric order; for
         * example "10" sorts before "9".
         */
        private String price;
        private String sgg;
        private String validstart;
        /**
         * count is also text; a caller adding to it must parse it and handle a null or non-numeric
         * value.
         */
        private String count;
        private String instro;
        private String bagcost;
        private String img;
        private String fgg;

        /**
         * Each setter here only assigns the argument, so null or empty input is stored as is and
         * returned unchanged by the matching getter.
         */
        public void setMsjcost(String msjcost) {
            this.msjcost = msjcost;
        }

        public String getMsjcost() {
            return msjcost;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setValidstart(String validstart) {
            this.validstart = validstart;
        }

        public String getValidstart() {
            return validstart;
        }

        public void setValidend(String validend) {
            this.validend = validend;
        }

        public String getValidend() {
            return validend;
        }

        public void setIs_book(String is_book) {
            this.is_book = is_book;
        }

        public String getIs_book() {
            return is_book;
        }

        public void setMtypeid(String mtypeid) {
            this.mtypeid = mtypeid;
        }

        public String getMtypeid() {
            return mtypeid;
        }

        public void setImg1(String img1) {
            this.img1 = img1;
        }

        public String getImg1() {
            return img1;
        }

        /**
         * getName and setName use the field name directly, unlike the lowercase getname used by
         * GoodsBean2.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getHave_det() {
            return have_det;
        }

        public void setHave_det(String have_det) {
            this.have_det = have_det;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getBagcost() {
            return bagcost;
        }

        public void setBagcost(String bagcost) {
            this.bagcost = bagcost;
        }

        public String getInstro() {
            return instro;
        }

        public void setInstro(String instro) {
            this.instro = instro;
        }

        public String getGoodattr() {
            return goodattr;
        }

        public void setGoodattr(String goodattr) {
            this.goodattr = goodattr;
        }

        public String getTypeid() {
            return typeid;
        }

        public void setTypeid(String typeid) {
            this.typeid = typeid;
        }

        public String getFgg() {
            return fgg;
        }

        public void setFgg(String fgg) {
            this.fgg = fgg;
        }

        public String getCgg() {
            return cgg;
        }

        public void setCgg(String cgg) {
            this.cgg = cgg;
        }

        public String getSgg() {
            return sgg;
        }

        public void setSgg(String sgg) {
            this.sgg = sgg;
        }

        public String getSggname() {
            return sggname;
        }

        public void setSggname(String sggname) {
            this.sggname = sggname;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
