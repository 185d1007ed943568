/*
 * Stand-in for the platform's dispatch to other clouds' micro services: calls the method of the
 * stand-in service class kd.<cloud>.<app>.mservice.<service>.
 */
package kd.bos.servicehelper;

import java.lang.reflect.Method;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... paras) {
        try {
            Class<?> service = Class.forName("kd." + cloudId + "." + appId + ".mservice." + serviceName);
            for (Method method : service.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(service.getDeclaredConstructor().newInstance(), paras);
                }
            }
            throw new IllegalArgumentException("no method " + methodName + " on " + serviceName);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("service call failed: " + serviceName + "." + methodName, e);
        }
    }
}
