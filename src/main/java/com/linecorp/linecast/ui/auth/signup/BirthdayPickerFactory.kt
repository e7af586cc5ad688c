/*
 * Builds the sign-up birthday picker, which opens on 1 January 2000 and caps the latest selectable
 * date at the minimum sign-up age. The age comes from the session. A per-region entry overrides
 * the general value, and the region is the session's sign-up region or, failing that, the cached
 * country code. 18 is used when no positive age is found. The cap is measured from the server time
 * held by GlobalConfigManager, not the device clock.
 */
package com.linecorp.linecast.ui.auth.signup

import android.app.DatePickerDialog
import android.content.Context
import android.text.TextUtils
import android.widget.DatePicker
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.prefs.PrefKeys
import com.linecorp.live.R
import java.util.Calendar
import java.util.HashMap

object BirthdayPickerFactory {

    fun createDatePickerDialog(context: Context?, onDateSetListener: DatePickerDialog.OnDateSetListener?): DatePickerDialog {
        // Delegates to the full overload with no date-changed listener.
        return BirthdayPickerFactory.createDatePickerDialog(context, onDateSetListener, null)
    }

    fun createDatePickerDialog(context: Context?,
                               onDateSetListener: DatePickerDialog.OnDateSetListener?,
                               onDateChangedListener: DatePicker.OnDateChangedListener?): DatePickerDialog {
        // The context must be non-null, since `!!` throws otherwise.
        val datePickerDialog = DatePickerDialog(context!!, R.style.DatePickerDialogTheme,
            onDateSetListener, 2000, 0, 1)

        val maxDatePicker = datePickerDialog.datePicker

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = GlobalConfigManager.getInstance().serverTime2

        val currentYear = calendar.get(Calendar.YEAR)

        var availableAge = LineCastApp.getSession().signUpAvailableAge
        var signupRegion = LineCastApp.getSession().signUpRegion
        if (TextUtils.isEmpty(signupRegion)) {
            signupRegion = PrefKeys.countryCode.cachedValue
        }

        val map = LineCastApp.getSession().signUpRegionAvailableAge ?: HashMap()
        if (!TextUtils.isEmpty(signupRegion) && map.containsKey(signupRegion)) {
            availableAge = map.getValue(signupRegion)
        }

        // Zero or a negative age from either source falls back to 18.
        if (availableAge <= 0) {
            availableAge = 18
        }

        Logger.debug("getAvailableAge return $availableAge")

        // Latest selectable birth date for the minimum age
        calendar.set(Calendar.YEAR, currentYear - availableAge)

        // Only the year is moved back, so with an age of 18 a server time in year Y caps the
        // picker at the same month, day and time of day in Y−18.
        maxDatePicker.maxDate = calendar.timeInMillis

        // init repeats the initial date because it is the only way to attach the date-changed
        // listener, which the constructor has no slot for.
        datePickerDialog.datePicker.init(2000, 0, 1, onDateChangedListener)
        return datePickerDialog
    }
}
