/*
 * Stand-in for the platform's Log: hands each call on to commons-logging.
 */
package kd.bos.logging;

public class Log {

    private final org.apache.commons.logging.Log log;

    Log(org.apache.commons.logging.Log log) {
        this.log = log;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void info(String message) {
        log.info(message);
    }

    public void error(String message, Throwable cause) {
        log.error(message, cause);
    }
}
