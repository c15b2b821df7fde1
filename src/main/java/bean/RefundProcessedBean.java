package bean;

/**
 * 已处理退款 platformrebackorder (msg 的一项): 新订单的字段, 加退款处理状态
 */
public class RefundProcessedBean {

    public static class MsgBean extends ProcessedNewOrderBean.MsgBean {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
