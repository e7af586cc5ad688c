/*
 * Lets the user pick male or female for their profile and sends the choice to the server through
 * ProfileGenderEditViewModel. The starting gender arrives as a fragment argument. It is copied
 * into the view model's gender LiveData and preselects the matching radio button. Tapping a button
 * stores the new gender, then either saves at once or first asks for confirmation, depending on a
 * global privacy-policy flag. A successful save posts a GenderEvent on the default EventBus and
 * leaves the screen, while a failure or a cancelled dialog resets gender to NONE and clears the
 * radio selection.
 */
package com.linecorp.linecast.ui.setting.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.LoadingViewChanger
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class ProfileGenderEditFragment : P7BaseFragment() {
    companion object {
        private const val ARG_VALUE = "ARG_VALUE"

        @JvmStatic
        fun newInstance(gender: Gender?): Fragment {
            val fragment = ProfileGenderEditFragment()
            val args = Bundle()
            args.putSerializable(ARG_VALUE, gender)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var viewModel: ProfileGenderEditViewModel
    private val loadingViewChanger = LoadingViewChanger()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_profile_gender_edit, container, false)
        loadingViewChanger.bindViews(view, view.findViewById(R.id.main_content))
        // The view model is scoped to this fragment and must exist before the observers below are
        // attached and before onViewCreated writes gender.
        viewModel = ViewModelProvider(this).get(ProfileGenderEditViewModel::class.java)
        // Starts the toolbar menu disabled; the view model's mediator recomputes it whenever
        // gender changes.
        viewModel.saveEnabled.value = false
        viewModel.saveEnabled.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(ViewIds.menu_view).isEnabled = it
        })
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it) loadingViewChanger.showProgress() else loadingViewChanger.hideProgress()
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbar)
        toolbar?.setNavigationOnClickListener { activity?.onBackPressed() }

        arguments?.let {
            // A missing argument or one that is not a Gender yields null, so gender can be null
            // here rather than NONE.
            viewModel.gender.value = it.getSerializable(ARG_VALUE) as? Gender
        }

        // NONE or null leaves both buttons unchecked.
        when (viewModel.gender.value) {
            Gender.MALE -> requireView().findViewById<RadioButton>(ViewIds.profile_gender_radiobtn_male).isChecked = true
            Gender.FEMALE -> requireView().findViewById<RadioButton>(ViewIds.profile_gender_radiobtn_female).isChecked = true
            else -> {}
        }

        // These are click listeners, so setting isChecked in code above does not trigger a save
        // prompt; only a user tap does.
        requireView().findViewById<RadioButton>(ViewIds.profile_gender_radiobtn_male).setOnClickListener { askToSave(true) }
        requireView().findViewById<RadioButton>(ViewIds.profile_gender_radiobtn_female).setOnClickListener { askToSave(false) }
    }

    private fun askToSave(setToMale : Boolean) {

        val genderStrId : Int

        if (setToMale) {
            viewModel.gender.value = Gender.MALE
            genderStrId = R.string.settings_profile_gender_male
        } else {
            viewModel.gender.value = Gender.FEMALE
            genderStrId = R.string.settings_profile_gender_female
        }

        // When the flag is on, the new gender is saved without asking; otherwise an OK/Cancel
        // dialog shows the localized gender name and Cancel resets the selection.
        val policy = GlobalConfigManager.getInstance().isUserPrivacyPolicyOn()

        if (policy) {
            save()
        } else {
            val gender = getString(genderStrId)
            var msg = getString(R.string.liveglobal_profile_popup_confirmgender, gender)
            UiUtil.askOkCancelWithButtons(
                context,
                msg,
                object : LabeledRunnable(getString(R.string.liveglobal_signup_button_confirm)) {
                    override fun run() {
                        save()
                    }
                },
                object : LabeledRunnable(getString(R.string.common_cancel)) {
                    override fun run() {
                        restoreToNone()
                    }
                }
            )
        }
    }
    private fun save() {
        // The request carries only the gender field; the callback runs on the main thread with the
        // wrapped service result.
        viewModel.updateProfile(UserProfileRequest(gender = viewModel.gender.value)) {
            if (it.isSuccess) {
                Logger.b("ProfileGenderEditFragment update profile success!")
                // Subscribers receive the gender held by the view model at the time of saving,
                // then the screen is closed through the activity's back handling.
                EventBus.getDefault().post(GenderEvent(viewModel.gender.value))
                activity?.onBackPressed()
            } else {
                LineCastApp.getConfig().showResShort(ErrorMapper.messageForError(it.exceptionOrNull()))
                // On failure the error is shown as a short message, and the selection is cleared
                // instead of going back to the starting gender.
                restoreToNone()
            }
        }
    }

    private fun restoreToNone() {
        // Setting NONE makes the view model's mediator set saveEnabled to false, which disables
        // the toolbar menu; clearCheck then removes the visual selection.
        viewModel.gender.value = Gender.NONE
        view?.findViewById<RadioGroup>(ViewIds.profile_gender_radiogroup)?.clearCheck()
    }

    /**
     * Posted on the default EventBus after a successful save.
     */
    class GenderEvent(@JvmField val gender: Gender?)
}
