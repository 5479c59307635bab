/*
 * Publishes one text message to a named queue in region taxc. Each call opens its own publisher
 * and closes it even when publish throws.
 */
package kd.taxc.bdtaxr.common.mq;

import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;

/**
 * 消息发送：发布到平台消息队列（区域 taxc）。
 */
public class MQSender {

    private static final String REGION = "taxc";

    public static void send(String queueName, String message) {
        MessagePublisher publisher = MQFactory.get().createSimplePublisher(REGION, queueName);
        try {
            publisher.publish(message);
        } finally {
            publisher.close();
        }
    }
}
