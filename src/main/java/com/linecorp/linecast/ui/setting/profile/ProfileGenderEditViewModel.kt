/*
 * Holds the edit screen's state as LiveData and runs the profile update request off the main
 * thread. saveEnabled is a mediator: a gender change recomputes it as true unless the gender is
 * NONE, and any birthDate change sets it to true. updateProfile raises isLoading around the
 * network call and hands the outcome back on the main thread as a Kotlin Result.
 */
package com.linecorp.linecast.ui.setting.profile

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.apiservice.P7UserService
import com.linecorp.linecast.apiservice.RxAwait
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileGenderEditViewModel : ViewModel() {
    internal val isLoading = MutableLiveData(false)
    internal val saveEnabled = MediatorLiveData<Boolean>()

    internal val gender = MutableLiveData<Gender>()
    internal val birthDate = MutableLiveData<Calendar>()
    internal val tempBirthDate = MutableLiveData<Calendar>()

    internal val dirty = MutableLiveData<Boolean>()

    init {
        // The value comes from whichever source emitted last, so a birthDate change enables saving
        // even when gender is NONE.
        saveEnabled.addSource(gender) { saveEnabled.value = it != Gender.NONE }
        saveEnabled.addSource(birthDate) { saveEnabled.value = true }
    }

    internal fun updateProfile(request: UserProfileRequest, callback: (Result<ResultContainer<*>>) -> Unit) {
        viewModelScope.launch {
            isLoading.postValue(true)
            val p7Result =
                try {
                    val result = withContext(Dispatchers.IO) {
                        // Suspends until the subscriber-based service call delivers its result
                        RxAwait.awaitRequest { subscriber ->
                            P7UserService.requestUpdateProfile(request, subscriber)
                        }
                    }
                    Result.success(result)
                } catch (e: Exception) {
                    // Any exception from the service call becomes Result.failure, so the caller
                    // checks isSuccess instead of catching exceptions.
                    Result.failure<ResultContainer<*>>(e)
                } finally {
                    // Runs on both the success and failure paths, so the loading indicator is
                    // always cleared.
                    isLoading.postValue(false)
                }
            // The callback is invoked on the main thread, so it can update views and LiveData
            // directly.
            withContext(Dispatchers.Main) { callback.invoke(p7Result) }
        }
    }
    
}
