/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.logging;

/** A logger; messages use "{}" placeholders filled with the args in order. */
public interface Log {

    void debug(String format, Object... args);

    void info(String msg);

    void info(String format, Object... args);

    void error(String msg);

    void error(Throwable t);

    void error(String msg, Throwable t);

    void error(String format, Object... args);

    boolean isDebugEnabled();
}
