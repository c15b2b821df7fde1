/*
 * One shop category entry: an id and its display name, both strings, exposed through getters only.
 */
package bean;

/**
 * 店铺分类（newgetshoptype 的 msg 列表项）
 */
public class ShopTypesBean {

    public static class MsgBean {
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
