/*
 * Publishes accrual messages as JSON to the accrual topic through the inherited MQSender.send. The
 * DynamicObject overload copies entity fields into an AccrualMQMessage and passes it to the
 * message overload, which serializes, logs and sends it. Both overloads catch and log every
 * exception, so a caller never sees a failure.
 */
package kd.taxc.bdtaxr.common.mq.accrual;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.common.mq.MQSender;
import kd.taxc.bdtaxr.common.mq.draft.DraftMQSender;

public class AccrualMQSender extends MQSender {

    private static final Log logger = LogFactory.getLog(DraftMQSender.class);
    
    /**
     * Copies the org, tax system, area group and tax type ids plus period dates from the entity,
     * then publishes; a failure while reading fields is logged and nothing is sent.
     */
    public static void sendMQ(DynamicObject dataEntity){
        // The inner sendMQ already catches its own errors, so this catch only sees failures while
        // reading fields from the entity, such as a missing property.
        try{
        	AccrualMQMessage message = new AccrualMQMessage();
        	// The dotted path reads the id of the referenced org object rather than the reference
        	// itself; the three id fields below work the same way.
        	message.setOrgid(dataEntity.getLong("org.id"));
        	message.setTaxsystem(dataEntity.getLong("taxsystem.id"));
        	message.setTaxareagroup(dataEntity.getLong("taxareagroup.id"));
        	message.setTaxtype(dataEntity.getLong("taxtype.id"));
        	message.setAccountsettype(dataEntity.getString("accountsettype"));
        	message.setSkssqq(dataEntity.getDate("skssqq"));
        	message.setSkssqz(dataEntity.getDate("skssqz"));
        	sendMQ(message);
        }catch(Exception e){
            logger.error("AccrualMQSender build message error!", e);
        }
    }

	/**
	 * Serializes with SerializationUtils, logs the full JSON payload at info level, then sends it.
	 * A serialization or send failure is logged and swallowed, so nothing reaches the queue.
	 */
	public static void sendMQ(AccrualMQMessage message) {
		try {
			String request = SerializationUtils.toJsonString(message);
			logger.info("AccrualMQSender send parameter：" + request);
			send("taxc.common.accrual.accrualList", request);
		} catch (Exception e) {
			logger.error("AccrualMQSender send error!", e);
		}
	}
}
