/*
 * Stand-in for the base data module's precision-account codes of a unit: each code names the
 * BigDecimal rounding mode it stands for.
 */
package kd.bd.mpdm.common.mftorder.enums;

import java.math.BigDecimal;

public enum PrecisionAccountEnum {

    HALF_UP(1, BigDecimal.ROUND_HALF_UP), UP(2, BigDecimal.ROUND_UP), DOWN(3, BigDecimal.ROUND_DOWN);

    private final int value;
    private final int roundingMode;

    PrecisionAccountEnum(int value, int roundingMode) {
        this.value = value;
        this.roundingMode = roundingMode;
    }

    /** The rounding mode of a precision-account code; an unknown code rounds half up. */
    public static int getEnumByVal(int value) {
        for (PrecisionAccountEnum e : values()) {
            if (e.value == value) {
                return e.roundingMode;
            }
        }
        return BigDecimal.ROUND_HALF_UP;
    }
}
