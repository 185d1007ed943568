/*
 * Reads the operation entry that a summary entry of a process report bill was reported against.
 */
package kd.mmc.prop.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 汇总分录对应的工序分录
 */
public class PropGetOpentryUtils {

    /**
     * 汇总分录的工序分录id
     */
    public static Long getOprentryId(DynamicObject sumentry) {
        return sumentry.getLong("oprentryid");
    }

    /**
     * 汇总分录的工序分录id（字符串）
     */
    public static String getOprentryIdStr(DynamicObject sumentry) {
        return String.valueOf(getOprentryId(sumentry));
    }
}
