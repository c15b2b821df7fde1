/*
 * Models the category tree. MsgBean groups first-level TypeinfoBean entries, each holding its own
 * list of SontypeBean children, plus a flat list of MlisttypeBean entries. The adapters bind these
 * directly: TypeinfoBean lists feed ClassificationSpinnerAdapter, SontypeBean lists feed the two
 * child-list adapters, and MlisttypeBean lists feed QuanGAdapter.
 */
package bean;

import java.util.List;

/**
 * 商品分类(newgoodstype):msg.typeinfo 为一级分类及其 sontype 二级分类,msg.mlisttype 为全国购分类
 */
public class DishesNavigationBean {

    public static class MsgBean {

        /**
         * id and name are settable, so an entry can be created in code without parsed data. Its
         * sontype then stays null.
         */
        public static class TypeinfoBean {
            private String id;
            private String name;
            private String orderid;
            /**
             * orderid and goodscount are strings, so sorting or counting by them requires parsing
             * first.
             */
            private String goodscount;
            /**
             * Null until filled. The child adapters treat a null list as empty.
             */
            private List<SontypeBean> sontype;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getOrderid() {
                return orderid;
            }

            public String getGoodscount() {
                return goodscount;
            }

            public List<SontypeBean> getSontype() {
                return sontype;
            }

            public static class SontypeBean {
                private String id;
                private String name;
                private String orderid;
                private String goodscount;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getOrderid() {
                    return orderid;
                }

                public String getGoodscount() {
                    return goodscount;
                }
            }
        }

        public static class MlisttypeBean {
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
