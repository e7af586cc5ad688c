/*
 * Holds signup form state as LiveData: a loading flag, the chosen gender and a birthday. UI code
 * writes a Calendar to birthday and reads both formatted strings back from the derived streams.
 */
package com.linecorp.linecast.ui.auth.signup

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.linecorp.linecast.apiclient.p7model.enums.Gender

import java.util.Calendar

class SignupViewModel : ViewModel() {

    object ServerBirthdayMapper : Function<Calendar, String> {

        override fun apply(birthday: Calendar) = BirthdayUtils.formatCalendarBirthday(birthday)
    }

    object DisplayBirthdayMapper : Function<Calendar, String> {

        override fun apply(birthday: Calendar) = BirthdayUtils.formatCalendar(birthday)
    }

    val isLoading: MutableLiveData<Boolean> = MutableLiveData(false)

    val gender: MutableLiveData<Gender> = MutableLiveData(Gender.NONE)

    val birthday: MutableLiveData<Calendar> = MutableLiveData()

    /**
     * Both mapped streams stay empty until birthday is first set, because birthday starts with no
     * value.
     */
    val serverBirthday: LiveData<String> = Transformations.map(birthday, ServerBirthdayMapper)

    val displayBirthday: LiveData<String> = Transformations.map(birthday, DisplayBirthdayMapper)

}
