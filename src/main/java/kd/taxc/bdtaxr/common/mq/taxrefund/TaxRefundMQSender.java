/*
 * Builds tax refund messages from entities and publishes them as JSON on the declare queue that
 * DeclareMQSender defines. Both public sendMQ overloads lower-case the event, then pass each
 * entity through transformMessage and send the result. The single-entity overload takes the period
 * from its arguments, while the list overload reads skssqq and skssqz from each entity.
 * transformMessage resolves the org id through doAdaptOrg and formats both dates. It then looks up
 * a matching declare record with getDeclareDyo and copies that record's type. Exceptions are
 * logged and never rethrown.
 */
package kd.taxc.bdtaxr.common.mq.taxrefund;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.mq.DeclareMQSender;
import kd.taxc.bdtaxr.common.mq.MQSender;
import kd.taxc.bdtaxr.common.taxdeclare.constant.TaxTypeEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;

/**
 * 退抵税
 */
public class TaxRefundMQSender extends MQSender {
    private static final Log logger = LogFactory.getLog(TaxRefundMQSender.class);

	private static void sendTaxRefundMQ(TaxRefundMessage message) {
        send(DeclareMQSender.DECLARE_QUEUE, JsonUtil.toJson(message));
    }

    public static void sendMQ(DynamicObject entity, Date startdate, Date enddate, String topic, String event) {
        try {
            // A null event throws here; the catch logs it and nothing is sent.
            event = event.toLowerCase();
            TaxRefundMessage message = transformMessage(entity, startdate, enddate, topic, event);
            sendTaxRefundMQ(message);
        } catch (Exception e) {
            logger.error("DraftMQSender send error!", e);
        }
    }

    public static void sendMQ(List<DynamicObject> list, String topic, String event) {
        // One try wraps the whole loop, so a failure stops the remaining entities. With three
        // entities and an error on the second, the first is already sent and the third is never
        // sent.
        try {
            event = event.toLowerCase();
            for (DynamicObject entity : list) {
                Date startdate = entity.getDate("skssqq");
                Date enddate = entity.getDate("skssqz");
                TaxRefundMessage message = transformMessage(entity, startdate, enddate, topic, event);
                sendTaxRefundMQ(message);
            }
        } catch (Exception e) {
            logger.error("DraftMQSender send error!", e);
        }
    }

    private static TaxRefundMessage transformMessage(DynamicObject entity, Date startdate, Date enddate, String topic,
                                                     String event) {
        TaxRefundMessage message = new TaxRefundMessage();
        message.setTopic(topic);
        message.setEvent(TaxRefundMQEvent.match(event));
        message.setTax("001");
        // The resolved org is reused both for the message and for the declare lookup below, so a
        // null org flows into that query's filter.
        Long org = doAdaptOrg(entity);
        message.setOrg(org);

        // 日期
        message.setSkssqq(DateUtils.format(startdate));
        message.setSkssqz(DateUtils.format(enddate));
        // 申报类型
        DynamicObject declareDyo = getDeclareDyo(org, startdate, enddate);
        // When no declare record matches, type stays unset on the message while every other field
        // is still filled and sent.
        if (declareDyo != null) {
            message.setType(declareDyo.getString("type"));
        }
        message.setBqsqthclldtse(entity.getBigDecimal("bqsqthclldtse"));
        message.setBqsqthzlldtse(entity.getBigDecimal("bqsqthzlldtse"));
        return message;
    }

    /**
     * Queries tcvat_zzs_declare_list for one row whose org matches and whose type is among the
     * TCVAT templates. Its skssqq must equal the given start exactly, while its skssqz is only
     * bounded above by DateUtils.getDayLast of the given end. A record ending earlier than the
     * requested end can therefore still match.
     */
    public static DynamicObject getDeclareDyo(Long orgId, Date skssqq, Date skssqz) {
        List<String> typeList = Arrays.stream(TaxTypeEnum.TCVAT.getTemplates()).collect(Collectors.toList());
        QFilter orgidFilter = new QFilter("org", "=", orgId);
        QFilter typeFilter = new QFilter("type", "in", typeList);
        QFilter startDateFilter = new QFilter("skssqq", "=", skssqq);
        QFilter endDateFilter = new QFilter("skssqz", "<=", DateUtils.getDayLast(skssqz));
        return QueryServiceHelper.queryOne("tcvat_zzs_declare_list", MetadataUtil.getAllSubFieldString("tcvat_zzs_declare_list"),
                new QFilter[]{orgidFilter, startDateFilter, endDateFilter, typeFilter});
    }

    /**
     * Accepts org as a referenced object, a numeric string or a Long. For example, "123" yields
     * 123L. A non-numeric string throws NumberFormatException, which the calling sendMQ catches.
     * Any other type, including null, returns null.
     */
    private static Long doAdaptOrg(DynamicObject entity) {
        Object org = entity.get("org");
        if (org instanceof DynamicObject) {
            return ((DynamicObject) org).getLong("id");
        } else if (org instanceof String) {
            return Long.valueOf((String) org);
        } else if (org instanceof Long) {
            return (Long) org;
        } else {
            return null;
        }
    }
}
