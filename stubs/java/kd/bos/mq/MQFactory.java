/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The message queue: one in-memory FIFO queue per queue name (the region only groups queues in the host and is
 * not part of the name here).
 * <pre>
 * MQFactory.get().createSimplePublisher("taxc", "taxc.common.accrual.accrualList").publish(json);   // producer
 * Object first = MQFactory.poll("taxc.common.accrual.accrualList");   // subscriber / test: takes the oldest, or null
 * List&lt;Object&gt; all = MQFactory.messages("taxc.common.accrual.accrualList");   // a copy, nothing taken
 * </pre>
 * poll, messages and reset are stand-in-only members.
 */
public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, Queue<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                queue(queueName).add(message);
            }

            @Override
            public void close() {
            }
        };
    }

    /** Stand-in only: takes the oldest message of the queue, or null when it is empty. */
    public static Object poll(String queueName) {
        return queue(queueName).poll();
    }

    /** Stand-in only: the messages waiting in the queue, oldest first (nothing is taken). */
    public static List<Object> messages(String queueName) {
        return new ArrayList<>(queue(queueName));
    }

    /** Stand-in only: empties every queue. */
    public static void reset() {
        QUEUES.clear();
    }

    private static Queue<Object> queue(String queueName) {
        return QUEUES.computeIfAbsent(queueName, k -> new ConcurrentLinkedQueue<>());
    }
}
