/*
 * Shows an optional sign-up screen for gender and birthday, with a title naming the reward coin
 * amount. State lives in a SignupViewModel shared through the activity. The radio group writes
 * gender, the date picker writes birthday, and the fragment renders displayBirthday and reads
 * gender and serverBirthday when Done is tapped. Values passed in arguments are shown as fixed and
 * their controls disabled. Done either finishes at once or launches a profile update, after which
 * the activity finishes whatever the outcome.
 */
package com.linecorp.linecast.ui.auth.signup

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.logging.Logger
import com.linecorp.live.R
import kotlinx.coroutines.launch

class SignUpOptionalFragment : SignUpBaseFragment() {

    private lateinit var viewModel: SignupViewModel
    /**
     * Created in onViewCreated only when a context exists, and dismissed in onDestroy so a showing
     * dialog does not outlive the fragment.
     */
    private var datePickerDialog: DatePickerDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_sign_up_optional, container, false)

        // Scoping to requireActivity shares this model with any other fragment of the same
        // activity.
        viewModel = ViewModelProvider(requireActivity()).get(SignupViewModel::class.java)
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        })
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(ViewIds.signup_opt_title).apply {
            text = getString(R.string.liveglobal_personalinfo_title_tellus, LineCastApp.getSession().signUpRewardCoins)
        }

        arguments?.let { args ->
            val birthday = args.getString(KEY_BIRTHDAY, "")
            if (!TextUtils.isEmpty(birthday)) {
                // Argument birthdays are in compact form and are converted for display; greying
                // the text and disabling the row keeps the picker from opening.
                requireView().findViewById<TextView>(ViewIds.signup_birthday).text = BirthdayUtils.normalizeBirthday(birthday)
                requireView().findViewById<TextView>(ViewIds.signup_birthday).setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.grey28))
                requireView().findViewById<RelativeLayout>(ViewIds.signup_select_birthday).isEnabled = false
            }

            val gender = args.getSerializable(KEY_GENDER) as? Gender
            // NONE is treated like a missing gender, so its controls stay editable.
            if (gender != null && gender != Gender.NONE) {
                when (gender) {
                    Gender.MALE -> requireView().findViewById<AppCompatRadioButton>(ViewIds.signup_gender_male).isChecked = true
                    Gender.FEMALE -> requireView().findViewById<AppCompatRadioButton>(ViewIds.signup_gender_female).isChecked = true
                    else -> { }
                }

                // Each radio button is disabled so a preset gender cannot be changed; because the
                // change listener is attached further down, checking a button here does not write
                // to viewModel.gender.
                for (i in 0 until requireView().findViewById<RadioGroup>(ViewIds.signup_gender_selector).childCount) {
                    requireView().findViewById<RadioGroup>(ViewIds.signup_gender_selector).getChildAt(i)?.isEnabled = false
                }
            }
        }

        // Empty values are ignored so the placeholder stays; a real value switches the text to
        // black.
        viewModel.displayBirthday.observe(viewLifecycleOwner, Observer {
            if (!TextUtils.isEmpty(it)) {
                requireView().findViewById<TextView>(ViewIds.signup_birthday).setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.black))
                requireView().findViewById<TextView>(ViewIds.signup_birthday).text = it
            }
        })

        // Keeps an observer on serverBirthday for the view's lifetime; its value is read directly
        // when Done is tapped.
        viewModel.serverBirthday.observe(viewLifecycleOwner, NoOpObserver)

        // Ids other than the two buttons leave viewModel.gender unchanged.
        requireView().findViewById<RadioGroup>(ViewIds.signup_gender_selector).setOnCheckedChangeListener { _, checkedId: Int ->
            when (checkedId) {
                R.id.signup_gender_female -> viewModel.gender.value = Gender.FEMALE
                R.id.signup_gender_male -> viewModel.gender.value = Gender.MALE
            }
        }
        context?.let { ctx ->
            datePickerDialog = BirthdayPickerFactory.createDatePickerDialog(ctx,
                    DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                        viewModel.birthday.value = BirthdayUtils.createCalendar(year, monthOfYear, dayOfMonth)
                    })
            // Both buttons are replaced only to use app strings; each forwards to the dialog's own
            // onClick, so OK still delivers the picked date to the OnDateSetListener.
            datePickerDialog?.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_ok), DialogInterface.OnClickListener { dialog, which ->
                datePickerDialog?.onClick(dialog, which)
            })
            datePickerDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), DialogInterface.OnClickListener { dialog, which ->
                datePickerDialog?.onClick(dialog, which)
            })
        }
        requireView().findViewById<ImageButton>(ViewIds.signup_opt_btn_close).setOnClickListener {
            activity?.finish()
        }
        // The isShowing check stops a second tap from showing the dialog again.
        requireView().findViewById<RelativeLayout>(ViewIds.signup_select_birthday).setOnClickListener {
            datePickerDialog?.let { dialog ->
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }
        requireView().findViewById<Button>(ViewIds.signup_done).setOnClickListener {
            // Skips the request only when gender is exactly NONE and no server birthday is set; a
            // null gender goes to the update path.
            if (Gender.NONE == viewModel.gender.value && TextUtils.isEmpty(viewModel.serverBirthday.value)) {
                LineCastApp.getEventTracker().logActionWithTarget("Home", "InfoSave_Click", "None")
                activity?.finish()
            } else {
                // Gender and birthday are logged separately, so one tap can record both events.
                viewModel.gender.value?.let { gender ->
                    if (gender != Gender.NONE) {
                        LineCastApp.getEventTracker().logActionWithTarget("Home", "InfoSave_Click", "Gender")
                    }
                }
                if (!TextUtils.isEmpty(viewModel.serverBirthday.value)) {
                    LineCastApp.getEventTracker().logActionWithTarget("Home", "InfoSave_Click", "Birthday")
                }

                activity?.let { act ->
                    val callback = ProfileUpdateCallback(act)
                    // Values are sent as they stand, including a null gender or birthday.
                    val updateRequest = UserProfileRequest(
                        gender = viewModel.gender.value,
                        birthDay = viewModel.serverBirthday.value
                    )
                    // Runs in viewModelScope, so the update is tied to the activity-scoped model
                    // rather than this view; the callback is handed to UpdateProfileLambda.
                    viewModel.viewModelScope.launch(block = UpdateProfileLambda(viewModel, updateRequest, callback))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The page is logged only while the process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground) {
            LineCastApp.getEventTracker().logPage("Home - InfoPopup")
        }
    }

    override fun onDestroy() {
        datePickerDialog?.dismiss()
        super.onDestroy()
    }

    // Observes the server birthday without reacting to its changes.
    private object NoOpObserver : Observer<Any?> {
        override fun onChanged(t: Any?) {
        }
    }

    /**
     * Logs the result, then finishes the held activity on both success and failure.
     */
    private class ProfileUpdateCallback(private val activity: FragmentActivity) : (kotlin.Result<Any?>) -> Unit {
        override fun invoke(result: kotlin.Result<Any?>) {
            result.onSuccess {
                Logger.debug("Sign-up popup update profile success!")
            }.onFailure { t ->
                Logger.error(t)
            }
            activity.finish()
        }
    }

    companion object {
        /**
         * TAG is defined here; the two keys name the arguments read in onViewCreated, a
         * compact-format birthday string and a serializable Gender.
         */
        const val TAG = "SignUpOptionalFragment"
        const val KEY_BIRTHDAY = "KEY_BIRTHDAY"
        const val KEY_GENDER = "KEY_GENDER"
    }
}
