package kk.securenote.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /** The date shown on a list row, such as "05 Mar 2026, 09:30 AM". */
    public static String formatDisplayDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(date);
    }
}
