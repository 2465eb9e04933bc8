/*
 * Converts a proleptic Gregorian year, month and day into a day count from 1970-01-01, with
 * isLeapYear applying the 4, 100 and 400 rule.
 */
package com.calmenia.biblevip.utils;

/**
 * @description: 计算日期距1970-01-01的天数
 */
public class EpochDayUtil {

    public static  long toEpochDay(long proleptic, int month, int day) {
        long y = proleptic;
        long m = month;
        long total = 0;
        total += 365 * y;
        if (y >= 0) {
            total += (y + 3) / 4 - (y + 99) / 100 + (y + 399) / 400;
        } else {
            total -= y / -4 - y / -100 + y / -400;
        }
        // This month term treats February as 30 days; the decrements for m greater than 2 bring it
        // back to 29, or 28 in common years.
        total += ((367 * m - 362) / 12);
        total += day - 1;
        if (m > 2) {
            total--;
            if (isLeapYear(proleptic) == false) {
                total--;
            }
        }
        // Trace for 1970-01-01: 719050 plus 478 leap days plus 0 plus 0 is 719528, so the result
        // is 0.
        return total - 719528;
    }
    public static boolean isLeapYear(long proleptic) {
        return ((proleptic & 3) == 0) && ((proleptic % 100) != 0 || (proleptic % 400) == 0);
    }
}
