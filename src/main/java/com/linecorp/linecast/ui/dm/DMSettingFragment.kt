/*
 * Shows the settings page for one direct-message chat: a mute switch and a block or unblock entry.
 * The companion's open() fetches the chat's mute setting first, and SettingOpenCallback then
 * builds this fragment with an arguments bundle and adds it to the activity's back stack. onCreate
 * reads those arguments and the block state from the shared ViewerBlockListManager, and registers
 * for its results. Clicks on the mute switch send an update request whose result or failure
 * rewrites mute. Clicks on the block entry open a confirm dialog that asks the manager to block or
 * unblock, and its listener callbacks rewrite blocked. updatePreference renders both fields.
 */
package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.p7model.BlockRequest
import com.linecorp.linecast.apiclient.p7model.DirectMessageSettingContainer
import com.linecorp.linecast.apiclient.p7model.DirectMessageSettingParam
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.DirectMessageRequests
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.BlockListManager.BlockListener
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import java.util.Locale

/**
 * Implements BlockListener so the shared block manager can report results; the listener added in
 * onCreate is removed in onDestroy, so the two calls must stay paired.
 */
class DMSettingFragment : PreferenceFragmentCompat(), BlockListener {

    var friendUserId: String? = null
    var friendUserName: String? = null
    /**
     * mute and blocked are the state that updatePreference renders; null means unknown and shows
     * as "off" and as "block".
     */
    var mute: Boolean? = null
    var blocked: Boolean? = null
    var isOfficialAccount: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bundle is built by SettingOpenCallback.openSettingFragment; getBoolean gives false
        // for a missing key, so mute and isOfficialAccount are set whenever arguments exist, while
        // blocked comes from the manager rather than the bundle.
        arguments?.let {
            friendUserId = it.getString("friendUserId")
            friendUserName = it.getString("friendUserName")
            mute = it.getBoolean("mute")
            blocked = ViewerBlockListManager.getInstance().isBlocked(friendUserId)
            isOfficialAccount = it.getBoolean("isOfficialAccount")
        }

        ViewerBlockListManager.getInstance().addListener(this)
        // PreferenceFragmentCompat's onCreate has already run onCreatePreferences, so the
        // preferences exist and can be filled here.
        updatePreference()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)

        val toolbar = fragmentView!!.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.common_settings)
        toolbar.setNavigationIcon(R.drawable.live_actionbar_back)
        // Back goes through the activity, which pops this fragment off the back stack entry added
        // in openSettingFragment.
        toolbar.setNavigationOnClickListener { activity!!.onBackPressed() }

        return fragmentView
    }

    override fun onDestroy() {
        super.onDestroy()
        ViewerBlockListManager.getInstance().removeListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.dm_setting_main)
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // The switch has already toggled when this runs, so mute() reads the new checked state;
        // the superclass is still called for every key.
        when (preference?.key) {
            "mute" -> mute(preference as SwitchPreferenceCompat)
            "block_or_unblock" -> blockOrUnblock(preference)
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onCompletedBlock(b: String, container: ResultContainer<*>?) {
        // The manager is shared and reports results for any user, so only a result for this chat's
        // friend updates the page; the toast is posted to the main looper and skipped unless the
        // fragment is resumed.
        friendUserId?.takeIf { it == b }?.apply {
            blocked = ViewerBlockListManager.getInstance().isBlocked(this)
            updatePreference()
            if (isResumed) {
                Handler(Looper.getMainLooper()).post { showToast(R.string.userpage_block_remove_done) }
            }
        }
    }

    override fun onFailedBlock(error: Throwable?) {
        // Failures carry no user id, so the state is re-read from the manager for the current
        // friend, bringing the title back in line with what the manager holds.
        friendUserId?.apply {
            blocked = ViewerBlockListManager.getInstance().isBlocked(this)
            updatePreference()
        }
    }

    override fun onCompletedUnBlock(b: String, container: ResultContainer<*>?) {
        friendUserId?.takeIf { it == b }?.apply {
            blocked = ViewerBlockListManager.getInstance().isBlocked(this)
            updatePreference()
            if (isResumed) {
                Handler(Looper.getMainLooper()).post { showToast(R.string.linelivede_unblockuser_toast_unblocked) }
            }
        }
    }

    override fun onFailedUnBlock(error: Throwable?) {
        friendUserId?.apply {
            blocked = ViewerBlockListManager.getInstance().isBlocked(this)
            updatePreference()
        }
    }

    private fun updatePreference() {
        // Only reads the fields, so it can be called any number of times, from onCreate and from
        // every result callback.
        findPreference<Preference>("mute")?.apply {
            if (this is SwitchPreferenceCompat) {
                this.isChecked = mute ?: false
            }
        }

        findPreference<Preference>("block_or_unblock")!!.apply {
            // The title defaults to "block" and changes to "unblock" only when blocked is true;
            // null leaves "block".
            title = getString(R.string.userpage_block)
            blocked?.apply {
                if (this) {
                    title = getString(R.string.userpage_unblock)
                } else {
                    title = getString(R.string.userpage_block)
                }
            }
            // Official accounts cannot be blocked, so the entry is hidden for them
            isVisible = isOfficialAccount != true
        }
    }

    private fun blockOrUnblock(preference: Preference?) {
        // An unknown block state counts as not blocked, so the dialog offers blocking.
        showBlockOrUnblockDialog(blocked ?: false)
    }

    // block: whether the friend is currently blocked; the dialog then offers to unblock
    private fun showBlockOrUnblockDialog(block: Boolean) {
        val targetNameForAlert = ViewLayoutUtils.wrapLtr(friendUserName ?: "")
        // When already blocked, the text offers unblocking and uses the wrapped name twice;
        // otherwise a fixed description without the name is shown.
        val alertDesc = when (block) {
            true -> getString(R.string.liveglobal_usermessage_popupdesc_unblockuser, targetNameForAlert, targetNameForAlert)
            else -> getString(R.string.liveglobal_usermessagesettings_popupdesc_blockuser)
        }

        val clickOk = object : LabeledRunnable(getString(if (block) R.string.userpage_unblock else R.string.userpage_block)) {
            override fun run() {
                // The runnable only sends the request; blocked and the title change later through
                // the listener callbacks. A missing friend id is sent as an empty string, and
                // blocking also passes the activity.
                if (block) {
                    ViewerBlockListManager.getInstance().unblockUser(BlockRequest(friendUserId ?: "", null))
                } else {
                    ViewerBlockListManager.getInstance().blockUser(activity, BlockRequest(friendUserId ?: "", null))
                }
            }
        }

        val clickCancel = object : LabeledRunnable(getString(R.string.common_cancel)) {
            override fun run() {
            }
        }

        UiUtil.askOkCancelWithButtons(context, alertDesc, clickOk, clickCancel)
    }

    private fun mute(preference: SwitchPreferenceCompat) {
        // c is the switch's new state and the value sent to the server. On success the server's
        // mute replaces the local value; a null result leaves mute null, shown as off. Example:
        // the user turns the switch on, so c is true; if the request fails, mute becomes false and
        // the switch flips back.
        val c = preference.isChecked
        DirectMessageRequests.updateSetting(DirectMessageSettingParam(friendUserId ?: "", c), object : LifecycleObservedApiSubscriber<ResultContainer<DirectMessageSettingContainer>>(this) {
            override fun onResult(container: ResultContainer<DirectMessageSettingContainer>?) {
                val result = container?.result
                mute = result?.mute

                updatePreference()
            }

            override fun handleUnhandledError(e: Throwable) {
                super.handleUnhandledError(e)

                // The mapped error message is shown before the switch is reverted.
                UiUtil.showToastResource(ErrorMapper.messageForError(e))

                // Revert the switch to its previous state
                mute = !c

                updatePreference()
            }
        })
    }

    private fun showToast(res: Int) {
        val toast = Toast.makeText(activity, res, Toast.LENGTH_LONG)
        changeArabicFontIfNeed(toast)
        toast.show()
    }

    /**
     * For locales whose language code starts with "ar", the toast text gets the bahij_plain font;
     * this needs the toast's view to be a LinearLayout whose first child is the TextView, or the
     * casts throw.
     */
    private fun changeArabicFontIfNeed(toast: Toast) {
        val currentLocale = Locale.getDefault()
        if (currentLocale.language.startsWith("ar")) {
            val toastLayout = toast.view as LinearLayout
            val toastTV = toastLayout.getChildAt(0) as TextView
            toastTV.typeface = ResourcesCompat.getFont(LineCastApp.getInstance(), R.font.bahij_plain)
        }
    }

    companion object {
        /**
         * Reads the chat's mute setting, then opens the settings page over the source fragment.
         */
        fun open(sourceFragment: Fragment, friendUserId: String, friendUserName: String,
                 isOfficialAccount: Boolean, muteDefault: Boolean) {
            // sourceFragment is passed twice: once as the fragment whose activity hosts the new
            // page, once as the subscriber's lifecycle owner.
            DirectMessageRequests.getSetting(friendUserId, SettingOpenCallback(friendUserId, friendUserName,
                    muteDefault, isOfficialAccount, sourceFragment, sourceFragment))
        }

        /**
         * Carries the chat's details from open() through the request so the page can be built once
         * the mute setting is known or has failed.
         */
        class SettingOpenCallback(private val friendUserId: String?,
                                  private val friendUserName: String?,
                                  private val muteDefault: Boolean,
                                  private val isOfficialAccount: Boolean,
                                  private val sourceFragment: Fragment,
                                  subscriberFragment: Fragment)
            : LifecycleObservedApiSubscriber<ResultContainer<DirectMessageSettingContainer>>(subscriberFragment) {

            override fun onResult(container: ResultContainer<DirectMessageSettingContainer>?) {
                // apply runs even when the container or result is missing, so the page always
                // opens and a null mute falls back to muteDefault.
                container?.result?.mute.apply {
                    openSettingFragment(this)
                }
            }

            override fun handleUnhandledError(e: Throwable) {
                super.handleUnhandledError(e)
                // After the superclass handles the error, the page still opens with muteDefault.
                openSettingFragment(null)
            }

            private fun openSettingFragment(b: Boolean?) {
                val settingFragment = DMSettingFragment()
                settingFragment.arguments = Bundle().apply {
                    putString("friendUserId", friendUserId)
                    putString("friendUserName", friendUserName)
                    // Example: with muteDefault true, a server value of false opens the switch
                    // off, while a missing value opens it on.
                    putBoolean("mute", b ?: muteDefault)
                    putBoolean("isOfficialAccount", isOfficialAccount)
                }

                // If the source fragment has no activity, the safe calls stop and no transaction
                // is made; addToBackStack lets back remove the page.
                sourceFragment.activity?.supportFragmentManager?.beginTransaction()
                    ?.add(R.id.setting_container, settingFragment)
                    ?.addToBackStack(null)
                    ?.commit()
            }
        }
    }
}
