/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.mq;

/** Publishes messages to one queue. */
public interface MessagePublisher extends AutoCloseable {

    void publish(Object message);

    @Override
    void close();
}
