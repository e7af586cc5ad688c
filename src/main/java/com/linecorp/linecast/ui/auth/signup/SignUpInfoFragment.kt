/*
 * Collects a nickname, country and profile image for a new account, then sends the sign-up request
 * and reports the outcome to the host activity. The arguments supply a LogInByTokenRequest and
 * optional SNS profile data, which prefill the nickname and choose an image source. Inputs live in
 * an activity-scoped SignUpViewModel whose LiveData observers mirror them into the views. The
 * country picker's choice comes back through EventBus. The finish button fills the request and
 * launches LogInByTokenTask, whose callback, signUpEndAction, sets the activity result or shows an
 * error. The view model must be assigned in onCreateView before onViewCreated and the listeners
 * use it.
 */
package com.linecorp.linecast.ui.auth.signup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.p7model.LogInByTokenRequest
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SignUpSNSInfo
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo
import com.linecorp.linecast.apiclient.p7model.enums.SnsType
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.prefs.PrefKeys
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.component.CustomMultiLineEditText
import com.linecorp.linecast.ui.countrypicker.Country
import com.linecorp.linecast.ui.countrypicker.CountryPickerSelectOwnerCountryFragment
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.setting.profile.CropImagePickupActivity
import com.linecorp.linecast.util.ExportFileUtils
import com.linecorp.linecast.util.KeyboardUtils
import com.linecorp.linecast.util.image.CircleTransformation
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.linecast.widget.TextViewCompat
import com.linecorp.live.R
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Ends the host activity in one of three ways: RESULT_OK with extras on success, RESULT_FIRST_USER
 * on back or when no request was passed, or a plain finish after error codes 480 and 401.
 */
class SignUpInfoFragment : SignUpBaseFragment() {

    /**
     * Assigned in onCreateView, so any access before the view is created throws.
     */
    private lateinit var viewModel: SignUpViewModel
    /**
     * Taken from the arguments; while it stays null, pressing finish only closes the screen with
     * RESULT_FIRST_USER.
     */
    private var loginTokenRequest: LogInByTokenRequest? = null

    /**
     * Set only by a successful sign-up, then returned under EXTRA_USER_LOGIN_INFO.
     */
    private var userLoginInfo: UserLoginInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sign_up_info, container, false)

        // Paired with unregister in onDestroyView, so onCountrySelected is only delivered while a
        // view exists, and a recreated view can register again without a duplicate registration.
        EventBus.getDefault().register(this)

        // Scoped to the activity rather than this fragment, so the inputs survive view recreation
        // and are shared with anything else using the same activity provider.
        viewModel = ViewModelProvider(requireActivity()).get(SignUpViewModel::class.java)
        viewModel.nicknameInput.observe(viewLifecycleOwner, Observer { updatedName ->
            if (TextUtils.isEmpty(updatedName)) {
                requireView().findViewById<ImageView>(ViewIds.id.signup_delete).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(ViewIds.id.signup_delete).visibility = View.VISIBLE
            }

            // The input filter caps the text at this same maximum, so equality means the cap was
            // reached. For example, with a maximum of 20, typing the 20th character shows the max
            // warning, and clearing the field shows the minimum warning.
            val maxLength = resources.getInteger(R.integer.profile_name_max_length)
            val updatedNameLength = updatedName.length
            if (updatedNameLength == 0) {
                showUsernameZeroWarning()
            } else if (updatedNameLength == maxLength) {
                showUsernameReachMaxWarning()
            }
        })
        // Locale.US keeps the counter in ASCII digits whatever the device locale.
        viewModel.nicknameLength.observe(viewLifecycleOwner, Observer { updatedLength ->
            requireView().findViewById<TextViewCompat>(ViewIds.id.signup_count).text = String.format(Locale.US, "%d", updatedLength)
        })
        // emailInput holds the country code here; an empty value leaves the previous country
        // display and flag untouched.
        viewModel.emailInput.observe(viewLifecycleOwner, Observer { updatedEmail ->
            if (!TextUtils.isEmpty(updatedEmail)) {
                val country = Country.fromCode(updatedEmail)
                requireView().findViewById<TextView>(ViewIds.id.signup_country_display).text = country.getName()
                requireView().findViewById<ImageView>(ViewIds.id.signup_country_flag).setImageResource(country.flag)
                requireView().findViewById<ImageView>(ViewIds.id.signup_country_flag).visibility = View.VISIBLE
            }
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer { updatedLoading ->
            if (updatedLoading) {
                showProgress()
            } else {
                hideProgress()
            }
        })
        viewModel.finishEnabled.observe(viewLifecycleOwner, Observer { updatedFinishEnabled ->
            requireView().findViewById<Button>(ViewIds.id.signup_finish).isEnabled = updatedFinishEnabled
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (arguments?.getSerializable(EXTRA_LOGIN_TOKEN_REQUEST) as? LogInByTokenRequest)?.let {
            loginTokenRequest = it
        }

        (arguments?.getSerializable(EXTRA_SNS_INFO) as? SignUpSNSInfo)?.let {
            val userInfo = it
            Logger.d(TAG, "userInfo.snsType = " + userInfo.snsType)
            Logger.d(TAG, "userInfo.displayName = " + userInfo.displayName)
            Logger.d(TAG, "userInfo.profileImageUrl = " + userInfo.profileImageUrl)
            Logger.d(TAG, "userInfo.snsImageUrl = " + userInfo.snsImageUrl)
            Logger.d(TAG, "userInfo.countryCode = " + userInfo.countryCode)

            // Writing both LiveData values and the edit text keeps them in step. setText also
            // fires UsernameTextWatcher, which writes nicknameInput once more with the same text.
            val displayName = userInfo.displayName
            viewModel.nickname.value = displayName
            viewModel.nicknameInput.value = displayName

            requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).setText(displayName)

            // Google and Facebook prefer snsImageUrl, then profileImageUrl, then fetch an image
            // with the token. Other SNS types try profileImageUrl and then snsImageUrl.
            // setProfileImage ignores a null or empty URL, so the default image may remain.
            if (SnsType.GOOGLE == userInfo.snsType || SnsType.FACEBOOK == userInfo.snsType) {
                if (!TextUtils.isEmpty(userInfo.snsImageUrl)) {
                    setProfileImage(userInfo.snsImageUrl)
                } else {
                    if (TextUtils.isEmpty(userInfo.profileImageUrl)) {
                        getGoogleProfileImage(userInfo.token)
                    } else {
                        setProfileImage(userInfo.profileImageUrl)
                    }
                }
            } else {
                if (TextUtils.isEmpty(userInfo.profileImageUrl)) {
                    setProfileImage(userInfo.snsImageUrl)
                } else {
                    setProfileImage(userInfo.profileImageUrl)
                }
            }
        }

        // A cached country only applies when Country.fromCode resolves it to a non-empty name. Its
        // locale then becomes emailInput, which the observer turns into the displayed name and
        // flag.
        val countryCode = PrefKeys.countryCode.cachedValue
        if (countryCode != null) {
            Logger.d(TAG, "Setting.COUNTRY_CODE = $countryCode")

            if (!TextUtils.isEmpty(countryCode)) {
                val country = Country.fromCode(countryCode)
                if (!TextUtils.isEmpty(country.getName())) {
                    viewModel.emailInput.value = country.locale
                    requireView().findViewById<TextView>(ViewIds.id.signup_country_display).setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.black))
                }
            }
        }

        // The length filter uses the same integer resource as the nickname observer's max check.
        requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(resources.getInteger(R.integer.profile_name_max_length))))
        requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).addTextChangedListener(UsernameTextWatcher())
        // Tapping empty space on the root layout dismisses the keyboard.
        requireView().findViewById<LinearLayout>(ViewIds.id.signup_info_root).setOnClickListener {
            Logger.d(TAG, "onclick herer")
            KeyboardUtils.hideKeyboard(activity)
        }
        requireView().findViewById<ImageView>(ViewIds.id.signup_back_btn).setOnClickListener { finishWithFail() }
        // Clearing nicknameInput first makes the observer hide this button and show the
        // zero-length warning. The setText that follows reaches the watcher with the same empty
        // value.
        requireView().findViewById<ImageView>(ViewIds.id.signup_delete).setOnClickListener {
            viewModel.nicknameInput.value = ""
            requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).setText("")
        }

        requireView().findViewById<RelativeLayout>(ViewIds.id.signup_image_selector).setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            pickImageFromCameraOrGallery()
        }

        // The picker gets the current country or an empty string. Its choice comes back as an
        // EventBus event handled by onCountrySelected.
        requireView().findViewById<LinearLayout>(ViewIds.id.signup_select_country).setOnClickListener {
            KeyboardUtils.hideKeyboard(activity)
            PageNavigator.onDeprecated_navigateToFragment(activity, CountryPickerSelectOwnerCountryFragment.newInstance(viewModel.emailInput.value.orEmpty()))
        }

        // The button's enabled state comes from finishEnabled. The check here is repeated in case
        // a click arrives while the button is disabled.
        requireView().findViewById<Button>(ViewIds.id.signup_finish).setOnClickListener { signUpView ->
            if (signUpView.isEnabled) {
                signUp()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val processState = LineCastApp.getProcessLifecycle()
        // The screen is tracked only while the process is in the foreground.
        if (!processState.isInBackground) {
            LineCastApp.getEventTracker().logPage("SignupPage")
        }
    }

    /**
     * Does nothing for a null or empty token. TextUtils.isEmpty returns true for null, so the
     * later non-null assertion holds.
     */
    private fun getGoogleProfileImage(sns_id: String?) {
        if (!TextUtils.isEmpty(sns_id)) {
            val server_url = getString(R.string.token_server_url)
            val serverClientId = getString(R.string.server_client_id)
            val clientSecret = getString(R.string.client_secret)
            // The loader runs in the view model's scope, so it outlives this view. Its callback
            // calls setProfileImage only while this fragment still has a view.
            viewModel.viewModelScope.launch(block = SignUpViewModel.ProfileImageLoader(server_url, serverClientId, clientSecret,
                    sns_id!!) { path: String -> if (view != null) setProfileImage(path) })
        }
    }

    /**
     * Passes the permission outcome to onCameraPermissionResult with the request code and grant
     * results.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        onCameraPermissionResult(requestCode, grantResults)
    }

    /**
     * Reading tempImageUri deletes any earlier pending file, so the capture writes into a fresh
     * file. activity!! throws if the fragment is detached.
     */
    fun pickupImageFromCamera() {
        startActivityForResult(CropImagePickupActivity.createCaptureIntent(activity!!, tempImageUri), REQUEST_CROP)
    }

    fun showDeniedForCamera() {
        LineCastApp.getConfig().showResShort(R.string.settings_profile_error_permisson_camera_denied)
    }

    fun showNeverAskForCamera() {
        LineCastApp.getConfig().showResShort(R.string.settings_profile_error_permisson_camera_never)
    }

    /**
     * Camera and gallery both use REQUEST_CROP. A returned data URI becomes the profile image,
     * cancel does nothing, and any other result code shows a generic error toast. Other request
     * codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CROP -> {
                when (resultCode) {
                    Activity.RESULT_OK -> data?.data?.toString()?.let {
                        setProfileImage(it)
                    }
                    Activity.RESULT_CANCELED -> {
                    }
                    else -> Toast.makeText(activity, R.string.common_error_unknown, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    /**
     * Runs on the posting thread (EventBus default mode). A null country is ignored. A country
     * with a non-empty locale greys the label, disables the selector and hides its arrow, so after
     * that the country cannot be changed from this screen.
     */
    @Subscribe
    fun onCountrySelected(holder: CountryPickerSelectOwnerCountryFragment.CountryHolder) {
        holder.country?.let {
            viewModel.emailInput.value = it.locale
            if (!TextUtils.isEmpty(it.locale)) {
                requireView().findViewById<TextView>(ViewIds.id.signup_country_display).setTextColor(ContextCompat.getColor(LineCastApp.getInstance(), R.color.grey28))
                requireView().findViewById<LinearLayout>(ViewIds.id.signup_select_country).isEnabled = false
                requireView().findViewById<ImageView>(ViewIds.id.signup_country_arrow).visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Unregisters before the view is torn down so no event reaches requireView afterwards.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Null or empty URLs are skipped. The URL is kept in viewModel.errorMessage, which
     * finishWithSuccess returns as EXTRA_PROFILE_IMAGE. The image is drawn circle-cropped, with
     * the default drawable as both placeholder and error image.
     */
    private fun setProfileImage(imageUrl: String?) {
        imageUrl ?: return
        if (TextUtils.isEmpty(imageUrl)) return

        viewModel.errorMessage.value = imageUrl

        val context = requireView().findViewById<ImageView>(ViewIds.id.signup_image_icon).context
        ImageLoader.load(imageUrl, R.drawable.sign_up_default_profile, R.drawable.sign_up_default_profile,
                CircleTransformation(context), requireView().findViewById<ImageView>(ViewIds.id.signup_image_icon))
    }

    /**
     * Each read recomputes the file. If the export location throws IOException, it falls back to
     * profile.jpg in the external cache dir. Any existing file is deleted before the URI is built.
     */
    private val tempImageUri: Uri
        get() {
            var file: File
            try {
                file = ExportFileUtils.getExportFile(context, PENDING_IMAGE_FILE)
            } catch (e: IOException) {
                file = File(activity!!.externalCacheDir, PENDING_IMAGE_FILE)
            }

            if (file.exists()) {
                file.delete()
            }

            return ExportFileUtils.getExportUri(context, file)
        }

    /**
     * Shows a two-option dialog for camera or library. Each option's label resource also decides
     * its action in getNamedRunnableFromResource.
     */
    private fun pickImageFromCameraOrGallery() {
        UiUtil.showOptionDialog(context,
                getNamedRunnableFromResource(R.string.mychannel_settings_icon_edit_take_photo),
                getNamedRunnableFromResource(R.string.settings_profile_icon_edit_library))
    }

    /**
     * The label resource id serves as both the displayed text and the dispatch key in run. Any id
     * other than the two handled does nothing when chosen.
     */
    private fun getNamedRunnableFromResource(@StringRes labelRes: Int): LabeledRunnable {
        return object : LabeledRunnable(getString(labelRes)) {
            override fun run() {
                when (labelRes) {
                    R.string.mychannel_settings_icon_edit_take_photo -> this@SignUpInfoFragment.requestCameraPickup()
                    R.string.settings_profile_icon_edit_library -> startActivityForResult(CropImagePickupActivity.createPickIntent(activity!!, tempImageUri), REQUEST_CROP)
                }
            }
        }
    }

    /**
     * Mutates the request object received in the arguments. The nickname is trimmed (for example "
     * Ann " becomes "Ann"), and the country comes from emailInput. The task runs in the view
     * model's scope and reports back through signUpEndAction.
     */
    private fun signUp() {
        val loginTokenRequest = this.loginTokenRequest
        if (loginTokenRequest != null) {
            loginTokenRequest.name = viewModel.nicknameInput.value?.trim()
            loginTokenRequest.country = viewModel.emailInput.value

            Logger.d(TAG, "Start to sign-up name: ${loginTokenRequest.name}, countryCode: ${loginTokenRequest.country}")
            viewModel.viewModelScope.launch(block = SignUpViewModel.LogInByTokenTask(viewModel, loginTokenRequest, signUpEndAction))
        } else {
            finishWithFail()
        }
    }

    private fun showUsernameZeroWarning() {
        showToast(R.string.liveglobal_signup_popup_minchar)
    }

    private fun showUsernameReachMaxWarning() {
        showToast(R.string.player_chat_content_exceed)
    }

    /**
     * The dialog's action clears the nickname field. Through the watcher this empties
     * nicknameInput, which triggers the zero-length warning.
     */
    private fun showNgWordAlert() {
        UiUtil.showInformWithAction(context,
                getString(R.string.liveglobal_badwordpopup_desc_namecontainsbadword),
                Runnable { requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).setText("") })
    }

    /**
     * Reads the text from the edit text itself rather than from the editable argument. Only
     * afterTextChanged does any work.
     */
    inner class UsernameTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(str: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(editable: Editable?) {
            requireView().findViewById<CustomMultiLineEditText>(ViewIds.id.signup_username_edittext).text?.also { spannable ->
                viewModel.nicknameInput.value = spannable.toString()
            }
        }
    }

    /**
     * On success, stores the returned UserLoginInfo, records emailInput as the sign-up region, and
     * finishes with RESULT_OK. On failure, code 400 shows the bad-word alert, and any other
     * BaseResponse code or any other exception only shows the mapped message toast. Codes 480 and
     * 401 finish without setting a result.
     */
    private val signUpEndAction: (result: Result<ResultContainer<UserLoginInfo>>) -> Unit = { result: Result<ResultContainer<UserLoginInfo>> ->
        Logger.d(TAG, "signUpEndAction result => ${result.isSuccess}")

        if (result.isSuccess) {
            userLoginInfo = result.getOrNull()?.result
            LineCastApp.getSession().setSignUpRegion(viewModel.emailInput.value)
            finishWithSuccess()
        } else {
            result.exceptionOrNull()?.let { e ->
                Logger.d(TAG, "signUpEndAction it.errorCode => ${(e as? BaseResponse)?.code}")
                if (e is BaseResponse) {
                    when (e.code) {
                        // these codes show the message and close the sign-up screen
                        480, 401 -> {
                            showToast(ErrorMapper.messageForError(e))
                            activity?.finish()
                        }
                        400 -> showNgWordAlert()
                        else -> showToast(ErrorMapper.messageForError(e))
                    }
                } else {
                    showToast(ErrorMapper.messageForError(e))
                }
            }
        }
    }

    /**
     * Accepts a CharSequence or a string resource Int. Any other type, including null, shows
     * nothing.
     */
    private fun showToast(content: Any?) {
        if (content is CharSequence) {
            LineCastApp.getConfig().show(content, Toast.LENGTH_SHORT, Gravity.CENTER)
        }
        if (content is Int) {
            LineCastApp.getConfig().show(getString(content), Toast.LENGTH_SHORT, Gravity.CENTER)
        }
    }

    /**
     * RESULT_FIRST_USER is the result for both the back button and a missing token request.
     */
    private fun finishWithFail() {
        activity?.let {
            it.setResult(Activity.RESULT_FIRST_USER)
            it.finish()
        }
    }

    /**
     * Passes back the image URL kept in viewModel.errorMessage along with userLoginInfo, which
     * stays null if the success result held no value.
     */
    private fun finishWithSuccess() {
        activity?.let {
            val intent = Intent()
            intent.putExtra(EXTRA_PROFILE_IMAGE, viewModel.errorMessage.value)
            intent.putExtra(EXTRA_USER_LOGIN_INFO, userLoginInfo)
            it.setResult(Activity.RESULT_OK, intent)
            it.finish()
        }
    }

    companion object {
        private val TAG = javaClass.simpleName ?: "SignUp"

        /**
         * Shared by the camera and gallery flows, so onActivityResult treats both results the same
         * way.
         */
        private const val REQUEST_CROP = 100

        /**
         * EXTRA_SNS_INFO and EXTRA_LOGIN_TOKEN_REQUEST are read from the fragment arguments;
         * EXTRA_PROFILE_IMAGE and EXTRA_USER_LOGIN_INFO are written to the result intent.
         */
        const val EXTRA_SNS_INFO = "EXTRA_SNS_INFO"
        const val EXTRA_LOGIN_TOKEN_REQUEST = "EXTRA_LOGIN_TOKEN_REQUEST"
        const val EXTRA_PROFILE_IMAGE = "EXTRA_PROFILE_IMAGE"
        const val EXTRA_USER_LOGIN_INFO = "EXTRA_USER_LOGIN_INFO"

        /**
         * File name that tempImageUri deletes and recreates for each pick.
         */
        private const val PENDING_IMAGE_FILE = "profile.jpg"
    }

}
