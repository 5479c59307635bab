/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Loggers backed by java.util.logging (debug = FINE). */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        return new JulLog(Logger.getLogger(name));
    }

    private static final class JulLog implements Log {
        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        private void log(Level level, String format, Object[] args, Throwable t) {
            if (!logger.isLoggable(level)) {
                return;
            }
            Object[] rest = args == null ? new Object[0] : args;
            Throwable thrown = t;
            if (thrown == null && rest.length > 0 && rest[rest.length - 1] instanceof Throwable) {
                thrown = (Throwable) rest[rest.length - 1];
            }
            logger.log(level, fill(format, rest), thrown);
        }

        private static String fill(String format, Object[] args) {
            if (format == null || args.length == 0) {
                return format;
            }
            StringBuilder sb = new StringBuilder();
            int from = 0;
            int i = 0;
            int at;
            while (i < args.length && (at = format.indexOf("{}", from)) >= 0) {
                sb.append(format, from, at).append(args[i++]);
                from = at + 2;
            }
            return sb.append(format.substring(from)).toString();
        }

        @Override
        public void debug(String format, Object... args) {
            log(Level.FINE, format, args, null);
        }

        @Override
        public void info(String msg) {
            log(Level.INFO, msg, null, null);
        }

        @Override
        public void info(String format, Object... args) {
            log(Level.INFO, format, args, null);
        }

        @Override
        public void error(String msg) {
            log(Level.SEVERE, msg, null, null);
        }

        @Override
        public void error(Throwable t) {
            log(Level.SEVERE, String.valueOf(t), null, t);
        }

        @Override
        public void error(String msg, Throwable t) {
            log(Level.SEVERE, msg, null, t);
        }

        @Override
        public void error(String format, Object... args) {
            log(Level.SEVERE, format, args, null);
        }

        @Override
        public boolean isDebugEnabled() {
            return logger.isLoggable(Level.FINE);
        }
    }
}
