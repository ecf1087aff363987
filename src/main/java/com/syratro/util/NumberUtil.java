/*
 * Left-pads a string with '0' up to length, e.g. ("42", 5) gives "00042"; longer strings come back
 * unchanged.
 */
package com.syratro.util;

public class NumberUtil {

    public static String toZeroString(String str, int length) {
            StringBuilder sb = new StringBuilder();
            for(int i = str.length(); i < length; i++)
                    sb.append('0');
            return sb.append(str).toString();
    }
}
