package com.prisazo.phonenumberlookup.helper;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Days of the week, named in the current language (AppUtils.applyLanguage sets it as the default
 * locale).
 */
public enum Weekday {
    SUNDAY(Calendar.SUNDAY),
    MONDAY(Calendar.MONDAY),
    TUESDAY(Calendar.TUESDAY),
    WEDNESDAY(Calendar.WEDNESDAY),
    THURSDAY(Calendar.THURSDAY),
    FRIDAY(Calendar.FRIDAY),
    SATURDAY(Calendar.SATURDAY);

    private final int calendarDay;

    Weekday(int calendarDay) {
        this.calendarDay = calendarDay;
    }

    public String getDisplayName() {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getWeekdays()[calendarDay];
    }
}
