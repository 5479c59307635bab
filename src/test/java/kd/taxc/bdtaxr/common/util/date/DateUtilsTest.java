package kd.taxc.bdtaxr.common.util.date;

import static kd.taxc.bdtaxr.common.util.date.DateUtils.stringToDate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

    @Test
    void taxLimitFollowsTheSpanOfWholeMonths() {
        assertEquals("month", DateUtils.getTaxLimit(stringToDate("2024-02-01"), stringToDate("2024-02-29")));
        assertEquals("season", DateUtils.getTaxLimit(stringToDate("2024-04-01"), stringToDate("2024-06-30")));
        assertEquals("halfyear", DateUtils.getTaxLimit(stringToDate("2024-07-01"), stringToDate("2024-12-31")));
        assertEquals("year", DateUtils.getTaxLimit(stringToDate("2023-01-01"), stringToDate("2023-12-31")));
        // a day, a part of a month, or two whole months are no regular period
        assertEquals("count", DateUtils.getTaxLimit(stringToDate("2024-03-05"), stringToDate("2024-03-05")));
        assertEquals("count", DateUtils.getTaxLimit(stringToDate("2024-03-01"), stringToDate("2024-03-30")));
        assertEquals("count", DateUtils.getTaxLimit(stringToDate("2024-03-01"), stringToDate("2024-04-30")));
    }

    @Test
    void validDateRangeNeedsOneAlignedPeriod() {
        assertTrue(DateUtils.validDateRange("season", stringToDate("2024-10-01"), stringToDate("2024-12-31")));
        // three months, but not a quarter
        assertFalse(DateUtils.validDateRange("season", stringToDate("2024-02-01"), stringToDate("2024-04-30")));
        assertFalse(DateUtils.validDateRange("month", stringToDate("2024-01-01"), stringToDate("2024-02-29")));
        assertTrue(DateUtils.validDateRange("halfyear", stringToDate("2024-01-01"), stringToDate("2024-06-30")));
        assertFalse(DateUtils.validDateRange("year", stringToDate("2024-07-01"), stringToDate("2025-06-30")));
        assertTrue(DateUtils.validDateRange("count", stringToDate("2024-05-08"), stringToDate("2024-05-08")));
        assertFalse(DateUtils.validDateRange("count", stringToDate("2024-05-01"), stringToDate("2024-05-31")));
        assertFalse(DateUtils.validDateRange("week", stringToDate("2024-05-01"), stringToDate("2024-05-31")));
        assertFalse(DateUtils.validDateRange("month", null, stringToDate("2024-05-31")));
    }

    @Test
    void tipsNameThePeriodOrNothing() {
        assertEquals("2024年3月", DateUtils.getTaxLimitTips(stringToDate("2024-03-01"), stringToDate("2024-03-31")));
        assertEquals("2024年第2季度", DateUtils.getTaxLimitTips(stringToDate("2024-04-01"), stringToDate("2024-06-30")));
        assertEquals("2024年下半年", DateUtils.getTaxLimitTips(stringToDate("2024-07-01"), stringToDate("2024-12-31")));
        assertEquals("", DateUtils.getTaxLimitTips(stringToDate("2024-03-01"), stringToDate("2024-03-15")));
    }

    @Test
    void boundsAndParsing() {
        assertEquals(3, DateUtils.getMonthDiff(stringToDate("2024-02-10"), stringToDate("2023-11-30")));
        // a bare last day, equal to the parsed date (leap February)
        assertEquals(stringToDate("2024-02-29"), DateUtils.getLastDateOfMonth2(stringToDate("2024-02-10")));
        assertEquals("2024-03-31", DateUtils.format(DateUtils.getLastDateOfSeason(stringToDate("2024-02-10"))));
        assertEquals("2024-07-01", DateUtils.format(DateUtils.getFirstDateOfHalfYear(stringToDate("2024-09-10"))));
        assertEquals("2024-05-08 23:59:59", DateUtils.format(DateUtils.getDayLast(stringToDate("2024-05-08")), "yyyy-MM-dd HH:mm:ss"));
        assertEquals(stringToDate("2024-05-08"), stringToDate("2024年05月08日", DateUtils.YYYYMMDD_CHINESE));
        assertNull(stringToDate(" "));
        assertThrows(IllegalArgumentException.class, () -> stringToDate("08/05/2024"));
    }
}
