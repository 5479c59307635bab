package kd.taxc.bdtaxr.common.mq;

/**
 * 消息类型：底稿、申报表。发送时取 name() 作为消息的 topic。
 */
public enum DeclareMQType {
    /**
     * Used as the topic through name(). Unlike the event, the topic is not lowercased.
     */
    DRAFT,
    DECLARE
}
