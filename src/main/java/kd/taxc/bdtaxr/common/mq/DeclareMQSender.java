/*
 * Builds declaration-form notifications and publishes them as JSON on DECLARE_QUEUE through the
 * inherited MQSender.send. sendTcretMQ turns detail rows into items and passes them to sendMQ,
 * which takes the period from the entity and delegates to sendMQBeforeDelete. That method builds
 * the header with buildMessage, attaches the items and sends. Failures while building or sending
 * are logged and swallowed, so the operation that triggered the message carries on. DraftMQSender
 * reuses DECLARE_QUEUE and getOrgId.
 */
package kd.taxc.bdtaxr.common.mq;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.constant.TemplateTypeConstant;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;

/**
 * 申报表消息：申报表审核、反审核、删除等操作后通知订阅方。
 */
public class DeclareMQSender extends MQSender {

    private static final Log logger = LogFactory.getLog(DeclareMQSender.class);

    public static final String DECLARE_QUEUE = "taxc.common.declare.statistics";

    /**
     * 所属期取申报表自身的 skssqq、skssqz；发送失败只记日志。
     */
    public static void sendMQ(DynamicObject entity, List<DeclareMQMessageData> data, String topic, String event) {
        // The dates are read here, before the try in sendMQBeforeDelete, so a failure at this
        // point reaches the caller instead of being logged.
        sendMQBeforeDelete(entity, entity.getDate("skssqq"), entity.getDate("skssqz"), topic, event, data);
    }

    /**
     * 财产和行为税：按明细行（税种名称、所属期起止）拆分税种，税种名称换为基础税种id；不能映射的行不发送。
     */
    public static void sendTcretMQ(DynamicObject entity, DynamicObject[] zbList, String topic, String event) {
        // Builds a lookup from tax name to base tax id. The merge function keeps the first id if
        // two constants share a name, where toMap would otherwise throw.
        Map<String, Long> taxtypeMap = Arrays.stream(DeclareTaxType.values())
                .collect(Collectors.toMap(DeclareTaxType::getLocalTaxName, DeclareTaxType::getBaseTaxId, (m, n) -> m));
        List<DeclareMQMessageData> data = new ArrayList<>();
        // A null row array gives an empty data list, and the message is still sent.
        if (zbList != null) {
            for (DynamicObject zb : zbList) {
                // A row whose taxtype text is not one of the enum's names gets no item; matching
                // is exact String equality.
                Long taxType = taxtypeMap.get(zb.getString("taxtype"));
                if (taxType != null) {
                    DeclareMQMessageData item = new DeclareMQMessageData();
                    item.setTaxType(taxType.toString());
                    item.setSbbid(entity.getString("id"));
                    item.setSkssqq(DateUtils.format(zb.getDate("startdate")));
                    item.setSkssqz(DateUtils.format(zb.getDate("enddate")));
                    data.add(item);
                }
            }
        }
        sendMQ(entity, data, topic, event);
    }

    /**
     * 删除后发送：申报表已删除，明细数据由调用方在删除前取得。
     */
    public static void sendMQBeforeDelete(DynamicObject entity, Date startdate, Date enddate, String topic, String event,
            List<DeclareMQMessageData> data) {
        try {
            DeclareMQMessage message = buildMessage(entity, startdate, enddate, topic, event);
            message.setData(data);
            send(DECLARE_QUEUE, JsonUtil.toJson(message));
        } catch (Exception e) {
            logger.error("DeclareMQSender send error!", e);
        }
    }

    public static DeclareMQMessage buildMessage(DynamicObject entity, Date startdate, Date enddate, String topic,
            String event) {
        DeclareMQMessage message = new DeclareMQMessage();
        message.setTopic(topic);
        // Lowercased here, so both the SAVE constant's name and "save" end up as "save".
        message.setEvent(event == null ? null : event.toLowerCase());
        // 多组织申报、底稿类单据没有 type 字段，取模板类型编码
        String type = entity.getDynamicObjectType().getProperty("type") != null ? entity.getString("type")
                : entity.getString("templatetype.number");
        message.setType(type);
        message.setTax(TemplateTypeConstant.getTypeByValue(type));
        // getOrgId accepts either a loaded org object or a bare id.
        message.setOrg(getOrgId(entity.get("org")));
        message.setSbbid(entity.getString("id"));
        message.setBillno(entity.getString("billno"));
        message.setBillstatus(entity.getString("billstatus"));
        message.setSkssqq(DateUtils.format(startdate));
        message.setSkssqz(DateUtils.format(enddate));
        return message;
    }

    /**
     * 组织字段可能是已加载的组织对象，也可能只是组织id。
     */
    public static Long getOrgId(Object org) {
        // A loaded object gives its id field. Anything else is parsed from its text, so "123"
        // gives 123L, and non-numeric text throws NumberFormatException.
        if (org instanceof DynamicObject) {
            return ((DynamicObject) org).getLong("id");
        }
        return org == null ? null : Long.valueOf(org.toString());
    }
}
