package com.gardanor.twistsecret.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Parse a date string based on the format specified and return a {@link Date} object
     * @param sdf the {@link SimpleDateFormat} object used to parse date string
     * @param dateStr the date string to parse
     * @return the {@link Date} object corresponding to the parsed date string
     */
    public static Date parse(SimpleDateFormat sdf, String dateStr) {
        Date date = null;

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }
	
}
