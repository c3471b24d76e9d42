package com.inuker.bluetooth;

import java.math.BigDecimal;

public class BigDecimalUtil {
    /**
     * A numeric payload field as the text shown; a non-numeric field throws NumberFormatException.
     */
    public static String bStr(String value) {
        return new BigDecimal(value).toPlainString();
    }

    /**
     * The exact quotient, e.g. 125 / 10 shows as 12.5.
     */
    public static BigDecimal div(double v1, double v2) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2));
    }
}
