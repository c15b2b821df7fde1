package bean;

/**
 * 退款订单 apprebackorder (msg 的一项): 新订单的字段, 加退款状态
 */
public class ProcessedRefundOrderBean {

    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {
        private String is_reback;

        public String getIs_reback() {
            return is_reback;
        }
    }
}
