/*
 * Read-only product entry under a category, with all its data in the nested MsgBean. The getters
 * return id, name, img, instro, cost, is_live, title and msjcost as strings. Nothing here
 * interprets is_live or compares cost with msjcost.
 */
package bean;

/**
 * 分类下的商品列表(newgoodslist)的一项
 */
public class DishesContentBean {

    public static class MsgBean {
        private String id;
        private String name;
        private String img;
        private String instro;
        private String cost;
        private String is_live;
        private String title;
        private String msjcost;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getInstro() {
            return instro;
        }

        public String getCost() {
            return cost;
        }

        public String getIs_live() {
            return is_live;
        }

        public String getTitle() {
            return title;
        }

        public String getMsjcost() {
            return msjcost;
        }
    }
}
