/*
 * Read-only rule details for editing a promotion, all held in MsgBean. MsgBean stores the type
 * code, threshold and amount values as two string lists, an optional gift title, and the time
 * limits. The time limits are limittype with limittime weekdays, or a start and an end time.
 */
package bean;

import java.util.List;

/**
 * 编辑活动时取回的活动规则(editrule)
 */
public class EditActivityInformationBean {

    public static class MsgBean {
        private String controltype;
        private List<String> limitcontent;//满多少,满减可有多条
        private List<String> controlcontent;//减多少/折扣
        /**
         * Only the title text is stored, and nothing here links it to a product id.
         */
        private String presenttitle;//赠品
        private String limittype;
        private List<String> limittime;//星期 1-7
        /**
         * starttime and endtime are plain strings. Nothing here parses them or checks their order.
         */
        private String starttime;
        private String endtime;

        public String getControltype() {
            return controltype;
        }

        public List<String> getLimitcontent() {
            return limitcontent;
        }

        public List<String> getControlcontent() {
            return controlcontent;
        }

        public String getPresenttitle() {
            return presenttitle;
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
    }
}
