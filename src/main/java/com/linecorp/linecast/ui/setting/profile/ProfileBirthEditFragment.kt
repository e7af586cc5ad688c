/*
 * Lets the user view and edit a birthday and whether it is shown publicly, keeping the state in a
 * view model whose LiveData drives the save menu item, the progress overlay and the birthday text.
 * The fragment arguments seed `birthDate` and the openness flag, which is held in `dirty`. A date
 * picked in the dialog goes into `tempBirthDate`, and the dialog's save button then sends it
 * through `updateProfile`. The privacy switch sends its own request and reverts if that fails.
 * When destroyed, the fragment posts the final birthday and openness flag as a `BirthChangedEvent`
 * on the default EventBus.
 */
package com.linecorp.linecast.ui.setting.profile

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.linecorp.live.R
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.auth.signup.BirthdayPickerFactory
import com.linecorp.linecast.ui.auth.signup.BirthdayUtils
import com.linecorp.linecast.ui.common.LoadingViewChanger
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * Screen for editing the birthday; the view model and the date dialog are created once the view
 * exists.
 */
class ProfileBirthEditFragment : P7BaseFragment() {

    private var datePickerDialog: DatePickerDialog? = null
    private val loadingViewChanger = LoadingViewChanger()
    private lateinit var viewModel: ProfileGenderEditViewModel


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_profile_birth_edit, container, false)

        loadingViewChanger.bindViews(view, view.findViewById(R.id.main_content))

        viewModel = ViewModelProvider(this).get(ProfileGenderEditViewModel::class.java)

        // Starts the toolbar menu view disabled; nothing in this fragment sets it back to true.
        viewModel.saveEnabled.value = false
        viewModel.saveEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            requireView().findViewById<TextView>(ViewIds.menu_view).isEnabled = enabled
        })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                loadingViewChanger.showProgress()
            } else {
                loadingViewChanger.hideProgress()
            }
        })
        // After any change to `birthDate`, including the first value from the arguments, this
        // updates the display.
        viewModel.birthDate.observe(viewLifecycleOwner, Observer { birthDate ->
            val formattedBirthDate = BirthdayUtils.formatCalendar(birthDate)
            // Once a non-empty birthday is shown, the field ignores taps, drops its drawable and
            // turns grey with the warning text, so the picker opens only while no birthday is set.
            if (TextUtils.isEmpty(formattedBirthDate).not()) {
                requireView().findViewById<TextView>(ViewIds.profile_birth_display).apply {
                    text = formattedBirthDate
                    isClickable = false
                    setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                    setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.grey28))
                }
                requireView().findViewById<TextView>(ViewIds.profile_birth_warning)
                    .setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.grey28))
            }
        })
        // The no-op observer keeps `dirty` observed while the view is alive; its value is read in
        // `onDestroy`.
        viewModel.dirty.observe(viewLifecycleOwner, NoOpObserver)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar?>(ViewIds.toolbar)?.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        arguments?.let {
            val birth = it.getString(ARG_VALUE, "")
            // An empty, missing or unreadable birthday leaves birthDate unset, keeping the display
            // field clickable.
            if (BirthdayUtils.normalizeBirthday(birth).isNotEmpty()) {
                viewModel.birthDate.value = BirthdayUtils.parseBirthday(birth)
            }

            // A missing flag counts as an open (public) birthday.
            val isOpenBirthday = it.getBoolean(ARG_VALUE_BOOLEAN, true)
            viewModel.dirty.value = isOpenBirthday
            updatePrivacyUI(isOpenBirthday)
        }

        // A click listener runs only on user taps, not on the programmatic `isChecked` changes in
        // `updatePrivacyUI`. By the time it runs, the switch has already toggled, so `isChecked`
        // is the requested new state.
        requireView().findViewById<SwitchCompat>(ViewIds.profile_birth_privacy_switch).setOnClickListener {
            requireView().findViewById<SwitchCompat>(ViewIds.profile_birth_privacy_switch).let {
                savePrivacy(it.isChecked)
            }
        }

        context?.let { ctx ->

            val listener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                Logger.debug(TAG, "OnDateSetListener -> year = $year, month = $month, dayOfMonth = $dayOfMonth ")

                // `month` is zero-based as in `Calendar`, so 5 March arrives as `month = 2`.
                viewModel.tempBirthDate.value = BirthdayUtils.createCalendar(year, month, dayOfMonth)
            }

            val onDateChangedListener = DatePicker.OnDateChangedListener { _, year, month, dayOfMonth ->
                Logger.debug(TAG, "OnDateChangedListener -> year = $year, month = $month, dayOfMonth = $dayOfMonth ")

                // Any change to the date re-enables the save button that is disabled when the
                // dialog opens.
                datePickerDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = true
            }
            datePickerDialog = BirthdayPickerFactory.createDatePickerDialog(ctx, listener, onDateChangedListener)
            // `setButton` replaces the dialog's own button handling, so this forwards the click to
            // the dialog first. For the positive button, that fires the date-set listener and
            // fills `tempBirthDate` before `saveBirth` reads it.
            datePickerDialog?.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_save), DialogInterface.OnClickListener { dialog, which ->
                datePickerDialog?.onClick(dialog, which)
                saveBirth()
            })
            datePickerDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel), DialogInterface.OnClickListener { dialog, which ->
                datePickerDialog?.onClick(dialog, which)
            })
        }
        requireView().findViewById<TextView>(ViewIds.profile_birth_display).setOnClickListener {
            datePickerDialog?.let {
                if (it.isShowing.not()) {
                    it.show()
                    // The save button stays disabled until the user changes the date
                    if (Build.VERSION.SDK_INT > 21) {
                        datePickerDialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = false
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().post(BirthChangedEvent(viewModel.birthDate.value, viewModel.dirty.value))
        datePickerDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Sends only the picked date, formatted for the request. `birthDate` changes only on success,
     * which then refreshes the display through its observer; on failure, a short error message is
     * shown.
     */
    private fun saveBirth() {
        viewModel.updateProfile(
            UserProfileRequest(
                null, null, null, BirthdayUtils.formatCalendarBirthday(viewModel.tempBirthDate.value)
            )
        ) { r ->
            if (r.isSuccess) {
                Logger.info(TAG, "Update birth success!")
                viewModel.birthDate.value = viewModel.tempBirthDate.value
            } else {
                LineCastApp.getConfig().showResShort(ErrorMapper.messageForError(r.exceptionOrNull()))
            }
        }
    }

    /**
     * On success, records the new flag. On failure, restores the state from before the tap in both
     * `dirty` and the switch, then shows the mapped error.
     */
    private fun savePrivacy(isChecked: Boolean) {
        viewModel.updateProfile(UserProfileRequest(openBirthday = isChecked)) { r ->
            if (r.isSuccess) {
                Logger.info(TAG, "Update birth privacy success!")
                viewModel.dirty.value = isChecked
                updatePrivacyUI(isChecked)
            } else {
                viewModel.dirty.value = !isChecked
                updatePrivacyUI(!isChecked)
                LineCastApp.getConfig().showResShort(ErrorMapper.messageForError(r.exceptionOrNull()))
            }
        }
    }

    /**
     * Does nothing if the view is already gone when a request finishes.
     */
    private fun updatePrivacyUI(isChecked: Boolean) {
        view?.findViewById<SwitchCompat>(ViewIds.profile_birth_privacy_switch)?.isChecked = isChecked
    }

    /**
     * Ignores every value it receives.
     */
    private object NoOpObserver : Observer<Any?> {
        override fun onChanged(t: Any?) {
        }
    }

    companion object {
        /**
         * Falls back to a fixed name if `simpleName` is null.
         */
        private val TAG: String = ProfileBirthEditFragment::class.java.simpleName ?: "ProfileBirthEditFragment"
        private const val ARG_VALUE = "ARG_VALUE"
        private const val ARG_VALUE_BOOLEAN = "ARG_VALUE_BOOLEAN"

        @JvmStatic
        fun newInstance(birthDay: String, openBirthday: Boolean): Fragment {
            val fragment = ProfileBirthEditFragment()
            val args = Bundle()
            args.putString(ARG_VALUE, birthDay)
            args.putBoolean(ARG_VALUE_BOOLEAN, openBirthday)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * `birth` is null if no birthday was ever set, and `openBirthday` holds the last value of
     * `dirty`.
     */
    class BirthChangedEvent(@JvmField val birth: Calendar?, @JvmField val openBirthday: Boolean?)
}
