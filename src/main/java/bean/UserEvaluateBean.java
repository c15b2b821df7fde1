/*
 * Read-only holder for one customer review of an order: the reviewer's name and logo, when it was
 * added, the shop's reply status, reply text and reply time, and a list of per-item ratings. Every
 * field is text except the nested list, and nothing has setters.
 */
package bean;

import java.util.List;

/**
 * 顾客评价(managescommt)
 */
public class UserEvaluateBean {

    public static class MsgBean {
        private String orderid;
        private String username;
        private String logo;
        private String addtime;
        private String repstatus;//1-未回复
        private String replycontent;
        private String replytime;
        /**
         * Each entry rates one item of the order; the field stays null if it is never assigned.
         */
        private List<CommentinfoBean> commentinfo;

        public String getOrderid() {
            return orderid;
        }

        public String getUsername() {
            return username;
        }

        public String getLogo() {
            return logo;
        }

        public String getAddtime() {
            return addtime;
        }

        public String getRepstatus() {
            return repstatus;
        }

        public String getReplycontent() {
            return replycontent;
        }

        public String getReplytime() {
            return replytime;
        }

        public List<CommentinfoBean> getCommentinfo() {
            return commentinfo;
        }

        /**
         * 订单中一件商品的评分和评语
         */
        public static class CommentinfoBean {
            private String name;
            /**
             * The point is kept as text, so any numeric use must parse it first.
             */
            private String point;
            private String content;

            public String getName() {
                return name;
            }

            public String getPoint() {
                return point;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
