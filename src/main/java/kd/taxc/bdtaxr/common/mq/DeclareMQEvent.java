package kd.taxc.bdtaxr.common.mq;

/**
 * 消息事件。发送时取 name()（或其小写）作为消息的 event。
 */
public enum DeclareMQEvent {
    /**
     * Sent lowercased by DeclareMQSender.buildMessage, so SAVE goes out as "save".
     */
    SAVE,
    DELETE
}
