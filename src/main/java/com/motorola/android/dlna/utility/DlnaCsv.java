/*
 * Splits a comma-separated string into an array of fields, where a backslash makes the next
 * character literal.
 */
package com.motorola.android.dlna.utility;

import java.util.ArrayList;

/**
 * <code>DlnaCsv</code> provides parsing/building services for CSV data.
 */
public final class DlnaCsv {

    public static String buildCSV(String strArr[]) {
        return null;
    }

    /**
     * Traced: "a\,b,c" gives ["a,b", "c"], "a," gives ["a", ""], and null or "" gives an empty
     * array. A backslash at the very end is dropped.
     */
    public static String[] parseCSV(String csvString) {

        String strArr[] = null;
        if ((csvString != null) && (!csvString.equals(""))) {

            ArrayList<String> tmpArrList = new ArrayList<String>();
            StringBuffer sBuff = new StringBuffer();

            boolean escape = false;

            for (int i = 0; i < csvString.length(); i++) {

                char ch = csvString.charAt(i);

                if ((ch == '\\') && (escape == false)) {
                    escape = true;
                    continue;
                }
                if (escape) {
                    escape = false;
                    sBuff.append(ch);
                   
                    continue;
                    
                }
                if (ch == ',') {
                    tmpArrList.add(sBuff.toString());
                    sBuff = new StringBuffer();
                } else {
                    sBuff.append(ch);
                }
            }

            // The field after the last comma is added here, so n unescaped commas always give n+1
            // fields.
            tmpArrList.add(sBuff.toString());
            strArr = tmpArrList.toArray(new String[tmpArrList.size()]);
        } else {
            strArr = new String[0];
        }
        return strArr;
    }

}
