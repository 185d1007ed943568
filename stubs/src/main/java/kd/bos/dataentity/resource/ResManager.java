/*
 * Stand-in for the platform's resource manager: every resource is given in its source text.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}
