/*
 * Holds the promotion list as nested beans: the outer class only groups MsgBean, whose
 * CxrulelistBean describes one rule. Each rule has an id, a name, type codes, a time window and
 * status values. Only getters exist, so instances are read-only to the rest of the code.
 */
package bean;

import java.util.List;

/**
 * 活动列表(cxrulelist)
 */
public class ActivityListBean {

    public static class MsgBean {

        /**
         * One promotion rule. Its codes stay strings, so checks must compare text, e.g.
         * "2".equals(getControltype()) for a 满减 rule.
         */
        public static class CxrulelistBean {
            private String id;
            private String name;
            private String controltype;//1-满赠 2-满减 3-折扣 4-免费配送
            private String limittype;//1-不限 2-每周 3-自定义时间
            private List<String> limittime;
            private String starttime;
            /**
             * starttime, endtime and creattime are plain strings. Nothing here parses them or
             * checks their order.
             */
            private String endtime;
            private String creattime;
            private String status;//0-已终止
            private String parentid;//非0为平台活动

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getControltype() {
                return controltype;
            }

            public String getLimittype() {
                return limittype;
            }

            public List<String> getLimittime() {
                return limittime;
            }

            public String getStarttime() {
                return starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public String getCreattime() {
                return creattime;
            }

            public String getStatus() {
                return status;
            }

            public String getParentid() {
                return parentid;
            }
        }
    }
}
