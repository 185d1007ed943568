/*
 * Stand-in for the platform's LogFactory: a Log over the commons-logging log of the class.
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(org.apache.commons.logging.LogFactory.getLog(clazz));
    }
}
