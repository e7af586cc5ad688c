/*
 * Converts birthdays between Calendar and two string forms: a compact format, which parseBirthday
 * and calculateAge read, and a month-name-day-year display format. Every parse and format catches
 * its own exception and logs it. A failed parse leaves the Calendar at the current device time,
 * and a failed format returns an empty string. calculateAge measures whole years against server
 * time instead of the device clock.
 */
package com.linecorp.linecast.ui.auth.signup

import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.util.date.DateFormats
import com.linecorp.linecast.config2.GlobalConfigManager
import java.util.Calendar
import kotlin.jvm.JvmStatic

object BirthdayUtils {

    /**
     * Fields not set here keep the current time of day; if a set throws, the partly set calendar
     * is still returned.
     */
    fun createCalendar(year: Int, monthOfYear: Int, dayOfMonth: Int): Calendar {
        val c = Calendar.getInstance()
        try {
            c.set(Calendar.YEAR, year)
            c.set(Calendar.MONTH, monthOfYear)
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        } catch (e: Exception) {
            Logger.error(e)
        }
        return c
    }

    @JvmStatic
    fun formatCalendar(calendar: Calendar?): String {
        return try {
            // A null calendar hands null to the formatter; any exception this raises is logged and
            // gives an empty string.
            DateFormats.monthNameDayYearFormat().format(calendar?.time)
        } catch (e: Exception) {
            Logger.error(e)
            ""
        }
    }

    fun formatCalendarBirthday(calendar: Calendar?): String {
        return try {
            DateFormats.compactDateFormat().format(calendar?.time)
        } catch (e: Exception) {
            Logger.error(e)
            ""
        }
    }

    @JvmStatic
    fun parseBirthday(inputDate: String?): Calendar {
        val c = Calendar.getInstance()
        try {
            val format = DateFormats.compactDateFormat()
            c.time = format.parse(inputDate)
        } catch (e: Exception) {
            Logger.error(e)
        }
        return c
    }

    /**
     * Same fallback as parseBirthday, but it reads the display format.
     */
    private fun parseDate(inputDate: String?): Calendar {
        val c = Calendar.getInstance()
        try {
            val format = DateFormats.monthNameDayYearFormat()
            c.time = format.parse(inputDate)
        } catch (e: Exception) {
            Logger.error(e)
        }
        return c
    }

    @JvmStatic
    fun normalizeBirthday(birthday: String?): String {
        return if (birthday.isNullOrEmpty()) {
            ""
        } else try {
            val c = Calendar.getInstance()
            c.time = DateFormats.compactDateFormat().parse(birthday)
            formatCalendar(c)
        } catch (e: Exception) {
            Logger.error(e)
            ""
        }
    }

    @JvmStatic
    fun normalizeDate(dateString: String?): String {
        return try {
            formatCalendarBirthday(parseDate(dateString))
        } catch (e: Exception) {
            Logger.error(e)
            ""
        }
    }

    @JvmStatic
    fun calculateAge(date: String?): Int {
        if (date == null) {
            return 0
        }
        val birthdayC = Calendar.getInstance()
        try {
            val format = DateFormats.compactDateFormat()
            birthdayC.time = format.parse(date)
        } catch (e: Exception) {
            Logger.error(e)
        }

        val birthDay = birthdayC.get(Calendar.DAY_OF_MONTH)
        val birthMonth = birthdayC.get(Calendar.MONTH)
        val birthYear = birthdayC.get(Calendar.YEAR)

        val today = Calendar.getInstance()
        today.timeInMillis = GlobalConfigManager.getInstance().serverTime2

        val todayDay = today.get(Calendar.DAY_OF_MONTH)
        val todayMonth = today.get(Calendar.MONTH)
        val todayYear = today.get(Calendar.YEAR)

        // Worked case: born on the 20th of a month and checked on the 19th of that month, the year
        // difference drops by one; checked in any later month it stays.
        var age = todayYear - birthYear

        // Birthday not yet reached this year
        if (todayMonth <= birthMonth) {
            if (todayMonth == birthMonth) {
                if (todayDay < birthDay) {
                    age--
                }
            } else {
                age--
            }
        }

        // A birthday after the server date would give a negative age, so it is clamped to 0.
        if (age < 0) {
            age = 0
        }
        return age
    }
}
