package bean;

/**
 * 商品评价一条(占位,调用处只建空对象)
 */
public class EvaluateBean {
}
