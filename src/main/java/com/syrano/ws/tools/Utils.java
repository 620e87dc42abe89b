package com.syrano.ws.tools;

import com.syrano.ws.models.ONprintEnrichedImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    /** Date of a scan as it is stored. */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Sorts the scans newest first; a scan without a readable date goes last.
     */
    public static void dateSort(List<ONprintEnrichedImage> list) {
        Collections.sort(list, (a, b) -> Long.compare(time(b), time(a)));
    }

    private static long time(ONprintEnrichedImage image) {
        try {
            Date date = dateFormat.parse(image.getDateOfScan());
            return date.getTime();
        } catch (ParseException | NullPointerException e) {
            return Long.MIN_VALUE;
        }
    }
}
