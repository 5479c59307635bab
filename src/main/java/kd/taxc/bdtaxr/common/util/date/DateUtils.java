package kd.taxc.bdtaxr.common.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

/**
 * Date formatting and parsing, period bounds and the tax-period (tax limit) rules of a declaration:
 * month, season, halfyear, year and count (one occurrence).
 */
public class DateUtils {

    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYYMMDD_CHINESE = "yyyy年MM月dd日";
    public static final String YYYYMM_CHINESE = "yyyy年MM月";

    private static final String MONTH = "month";
    private static final String SEASON = "season";
    private static final String HALF_YEAR = "halfyear";
    private static final String YEAR = "year";
    private static final String COUNT = "count";

    /**
     * yyyy-MM-dd; null gives null.
     */
    public static String format(Date date) {
        return format(date, YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Parses yyyy-MM-dd (text after the date, such as a time, is ignored). Blank gives null; text
     * that does not parse throws.
     */
    public static Date stringToDate(String date) {
        return stringToDate(date, YYYY_MM_DD);
    }

    public static Date stringToDate(String date, String pattern) {
        if (StringUtils.isBlank(date)) {
            return null;
        }
        try {
            // The formatter is lenient by default, so an out-of-range field rolls over:
            // "2024-13-01" parses as 2025-01-01.
            return new SimpleDateFormat(pattern).parse(date.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException(String.format(
                    ResManager.loadKDString("日期%1$s不符合格式%2$s", "DateUtils_0", "taxc-bdtaxr-common"), date, pattern), e);
        }
    }

    public static int getYearOfDate(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /**
     * 1 to 12.
     */
    public static int getMonthOfDate(Date date) {
        // Calendar.MONTH counts from 0.
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    /**
     * Whole calendar months from start to end: 0 for the same month, 2 for January to March.
     */
    public static int getMonthDiff(Date end, Date start) {
        // This holds across years: December 2023 to January 2024 gives 1.
        return monthIndex(end) - monthIndex(start);
    }

    public static Date addMonth(Date date, int months) {
        Calendar c = calendar(date);
        // Calendar clamps the day to the target month: Jan 31 plus one month is Feb 29 in 2024.
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    public static Date addYear(Date date, int years) {
        Calendar c = calendar(date);
        c.add(Calendar.YEAR, years);
        return c.getTime();
    }

    /**
     * 00:00:00.000 of the day.
     */
    public static Date getDayFirst(Date date) {
        return dayStart(calendar(date)).getTime();
    }

    /**
     * 23:59:59.999 of the day.
     */
    public static Date getDayLast(Date date) {
        Calendar c = dayStart(calendar(date));
        // Adding a day and then removing one millisecond reaches 23:59:59.999 even at month and
        // year ends.
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }

    public static Date getFirstDateOfMonth(Date date) {
        return firstOfMonths(date, 1);
    }

    /**
     * The last day of the month, at 00:00:00.
     */
    public static Date getLastDateOfMonth(Date date) {
        return lastOfMonths(date, 1);
    }

    /**
     * Same as getLastDateOfMonth.
     */
    public static Date getLastDateOfMonth1(Date date) {
        return getLastDateOfMonth(date);
    }

    /**
     * Same as getLastDateOfMonth; being a bare date it equals a date parsed from "yyyy-MM-dd".
     */
    public static Date getLastDateOfMonth2(Date date) {
        return getLastDateOfMonth(date);
    }

    public static Date getFirstDateOfSeason(Date date) {
        return firstOfMonths(date, 3);
    }

    public static Date getLastDateOfSeason(Date date) {
        return lastOfMonths(date, 3);
    }

    public static Date getFirstDateOfHalfYear(Date date) {
        return firstOfMonths(date, 6);
    }

    public static Date getLastDateOfHalfYear(Date date) {
        return lastOfMonths(date, 6);
    }

    public static Date getFirstDateOfYear(Date date) {
        return firstOfMonths(date, 12);
    }

    public static Date getLastDateOfYear(Date date) {
        return lastOfMonths(date, 12);
    }

    /**
     * The tax limit of a period from its span: a period of whole months gives month (1), season
     * (3), halfyear (6) or year (12); any other period, such as a single day, gives count.
     */
    public static String getTaxLimit(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        // The start must be the first of its month and the end the last of its month. The time of
        // day is ignored because isSameDay compares dates only.
        if (isSameDay(getFirstDateOfMonth(start), start) && isSameDay(getLastDateOfMonth(end), end)) {
            // The difference is 0 for one month, so one is added: Jan to Mar gives 2 + 1 = 3,
            // season. The span is not checked against quarter starts, so Feb 1 to Apr 30 also
            // gives season.
            switch (getMonthDiff(end, start) + 1) {
                case 1:
                    return MONTH;
                case 3:
                    return SEASON;
                case 6:
                    return HALF_YEAR;
                case 12:
                    return YEAR;
                default:
                    break;
            }
        }
        return COUNT;
    }

    /**
     * Whether start..end is exactly one period of the tax limit: a calendar month, a quarter
     * (Jan/Apr/Jul/Oct to the quarter end), a half year (Jan-Jun or Jul-Dec), a calendar year, or
     * for count a single day. Null dates or an unknown tax limit give false.
     */
    public static boolean validDateRange(String taxLimit, Date start, Date end) {
        if (start == null || end == null || taxLimit == null) {
            return false;
        }
        int months;
        switch (taxLimit) {
            case MONTH:
                months = 1;
                break;
            case SEASON:
                months = 3;
                break;
            case HALF_YEAR:
                months = 6;
                break;
            case YEAR:
                months = 12;
                break;
            case COUNT:
                // For count, start and end fall on the same day, whatever their times.
                return isSameDay(start, end);
            default:
                return false;
        }
        // Both bounds are derived from start, so end must close the same block: a season starting
        // 2024-04-01 needs end 2024-06-30.
        return isSameDay(start, firstOfMonths(start, months)) && isSameDay(end, lastOfMonths(start, months));
    }

    /**
     * The period shown in a tip: "2024年1月", "2024年第1季度", "2024年上半年", "2024年"; "" when
     * the dates are not exactly one such period.
     */
    public static String getTaxLimitTips(Date start, Date end) {
        if (start == null || end == null) {
            return "";
        }
        int year = getYearOfDate(start);
        int month = getMonthOfDate(start);
        if (validDateRange(MONTH, start, end)) {
            return String.format(ResManager.loadKDString("%1$s年%2$s月", "DateUtils_1", "taxc-bdtaxr-common"), year, month);
        } else if (validDateRange(SEASON, start, end)) {
            // Quarter from start month: April gives (4 + 2) / 3 = 2.
            return String.format(ResManager.loadKDString("%1$s年第%2$s季度", "DateUtils_2", "taxc-bdtaxr-common"), year, (month + 2) / 3);
        } else if (validDateRange(HALF_YEAR, start, end)) {
            // A valid half year starts in January or July, so month 1 means the first half.
            return month == 1
                    ? String.format(ResManager.loadKDString("%s年上半年", "DateUtils_3", "taxc-bdtaxr-common"), year)
                    : String.format(ResManager.loadKDString("%s年下半年", "DateUtils_4", "taxc-bdtaxr-common"), year);
        } else if (validDateRange(YEAR, start, end)) {
            return String.format(ResManager.loadKDString("%s年", "DateUtils_5", "taxc-bdtaxr-common"), year);
        }
        return "";
    }

    /**
     * Uses the default time zone, so every period bound follows it.
     */
    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * Mutates and returns the same calendar.
     */
    private static Calendar dayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int monthIndex(Date date) {
        Calendar c = calendar(date);
        // Months counted from year 0: March 2024 is 2024 * 12 + 2 = 24290.
        return c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
    }

    /**
     * First day of the block of `months` months (1, 3, 6 or 12, counted from January) holding date.
     */
    private static Date firstOfMonths(Date date, int months) {
        // The day goes to 1 before the month changes; otherwise 31 May moved into April would roll
        // over to 1 May.
        Calendar c = dayStart(calendar(date));
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Integer division picks the start month of the block: May (index 4) with months 3 gives 4
        // / 3 * 3 = 3, that is April.
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / months * months);
        return c.getTime();
    }

    private static Date lastOfMonths(Date date, int months) {
        // The block start plus `months` months, less one day, gives its last day at 00:00: Apr 1 +
        // 3 months = Jul 1, so Jun 30.
        Calendar c = calendar(firstOfMonths(date, months));
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTime();
    }

    private static boolean isSameDay(Date a, Date b) {
        // Compares yyyy-MM-dd text, so only the day counts, not the time.
        return format(a).equals(format(b));
    }
}
