package bean;

/** 订单商品: the same row as a new order's */
public class OrderParticular extends ProcessedNewOrderBean.MsgBean.DetBean {
}
