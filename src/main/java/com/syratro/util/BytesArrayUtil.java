/*
 * Splits a string into tokens on any of the delimiter characters; runs of delimiters yield no
 * empty tokens, and empty input gives an empty array.
 */
package com.syratro.util;

import java.util.StringTokenizer;

public class BytesArrayUtil {

    public static String[] parse(String str, String delim) {
            StringTokenizer st = new StringTokenizer(str, delim);
            String s[] = new String[st.countTokens()];
            for(int i = 0; i < s.length; i++)
                    s[i] = st.nextToken();
            return s;
    }
}
