/*
 * Publishes draft-status notifications on the same queue as declaration messages. Both sendMQ
 * overloads lowercase the event and build a DraftMQMessage with transformMessage. One overload
 * takes one row with an explicit period; the other sends one message per row, using that row's
 * startdate and enddate. Errors are logged, not thrown. In the list overload the try wraps the
 * whole loop, so a failing row stops the rows after it from being sent.
 */
package kd.taxc.bdtaxr.common.mq.draft;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.MQSender;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 * 底稿消息：底稿状态行（tctb_draft_main）新增、删除后通知订阅方。
 */
public class DraftMQSender extends MQSender {

    private static final Log logger = LogFactory.getLog(DraftMQSender.class);

    private static void sendDraftMQ(DraftMQMessage message) {
        send(DeclareMQSender.DECLARE_QUEUE, JsonUtil.toJson(message));
    }

    public static void sendMQ(DynamicObject entity, Date startdate, Date enddate, String topic, String event) {
        try {
            // The lowercasing is inside the try, so a null event ends in a logged error rather
            // than an exception for the caller.
            sendDraftMQ(transformMessage(entity, startdate, enddate, topic, event.toLowerCase()));
        } catch (Exception e) {
            logger.error("DraftMQSender send error!", e);
        }
    }

    /**
     * 所属期取各底稿行自身的 startdate、enddate。
     */
    public static void sendMQ(List<DynamicObject> list, String topic, String event) {
        try {
            for (DynamicObject entity : list) {
                // A null list fails at the loop and is likewise only logged.
                sendDraftMQ(transformMessage(entity, entity.getDate("startdate"), entity.getDate("enddate"), topic,
                        event.toLowerCase()));
            }
        } catch (Exception e) {
            logger.error("DraftMQSender send error!", e);
        }
    }

    private static DraftMQMessage transformMessage(DynamicObject entity, Date startdate, Date enddate, String topic,
            String event) {
        // The org goes through the same getOrgId as declaration messages, and the period is passed
        // as formatted text.
        DraftMQMessage message = new DraftMQMessage(DeclareMQSender.getOrgId(entity.get("org")),
                DateUtils.format(startdate), DateUtils.format(enddate));
        message.setTopic(topic);
        message.setEvent(event);
        // Read as a plain string here, whereas DeclareMQSender reads templatetype.number. The same
        // text fills both tax and templatetype.
        String templatetype = entity.getString("templatetype");
        message.setTax(TemplateTypeConstant.getTypeByValue(templatetype));
        message.setTemplatetype(templatetype);
        message.setType(entity.getString("type"));
        message.setDrafttype(entity.getString("drafttype"));
        message.setDraftPurpose(entity.getString("draftpurpose"));
        message.setBillstatus(entity.getString("billstatus"));
        message.setBillno(entity.getString("billno"));
        return message;
    }
}
