package util;

/**
 * EventBus 订单事件：message 说明哪个页面需要刷新，type 为附带的类型
 */

public class OrderEventMessage {
    private String message;
    private String type;

    public OrderEventMessage(String message) {
        this.message = message;
    }

    public OrderEventMessage(String message, String type) {
        this.message = message;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    /**
     * null when the one-argument constructor was used.
     */
    public String getType() {
        return type;
    }
}
