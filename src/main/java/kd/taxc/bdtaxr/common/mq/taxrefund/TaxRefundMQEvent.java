/*
 * Operation codes for tax-refund messages, each the lowercase name of its constant.
 */
package kd.taxc.bdtaxr.common.mq.taxrefund;

/**
 * 退抵税消息事件（操作编码）。
 */
public enum TaxRefundMQEvent {
    SAVE("save"),
    SUBMIT("submit"),
    UNSUBMIT("unsubmit"),
    AUDIT("audit"),
    UNAUDIT("unaudit"),
    DELETE("delete");

    private final String code;

    TaxRefundMQEvent(String code) {
        this.code = code;
    }

    /**
     * 返回与小写事件名相同的事件编码；未知事件返回 null。
     */
    public static String match(String event) {
        // Matching is exact and case-sensitive: "audit" returns "audit", while "AUDIT" or null
        // returns null.
        for (TaxRefundMQEvent value : values()) {
            if (value.code.equals(event)) {
                return value.code;
            }
        }
        return null;
    }
}
