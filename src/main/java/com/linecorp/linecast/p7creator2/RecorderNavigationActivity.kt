/*
 * Entry activity for starting a live broadcast. On creation it rejects non-ARM devices and
 * otherwise hands off to the permission request. initEnv2 then checks the network, shows a shared
 * progress dialog and asks the server to verify going on air. The verify callback either shows the
 * blocked dialog, starts the broadcasting activity with request code 1, or reports an error and
 * finishes. When that activity returns, "again" re-runs verification; any other outcome records
 * the time and finishes. A verify request made within 500 ms of that time is deferred by 500 ms.
 */
package com.linecorp.linecast.p7creator2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber
import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.OnAirService
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7creator.pk.BroadcastNetworkChecker
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.CpuUtils
import com.linecorp.live.R
import com.linecorp.yuki.live.android.YukiLiveService
import kotlin.math.abs

class RecorderNavigationActivity : AppCompatActivity() {
    /**
     * Named runnable that finishes the host once the incompatible-CPU notice is acknowledged.
     */
    private class FinishOnIncompatible(host: RecorderNavigationActivity) : Runnable {
        private val host = host

        override fun run() = host.finish()
    }

    /**
     * Finishes the host after the certification-error notice when the launching intent is missing.
     */
    private class FinishOnCertError(host: RecorderNavigationActivity) : Runnable {
        private val host = host

        override fun run() = host.finish()
    }

    companion object {
        /**
         * Held in the companion object, so one progress dialog is shared by all instances, and
         * initEnv2 shows a new one only while this is null.
         */
        var progressDialog: Dialog? = null
            private set
        /**
         * The time in milliseconds at which the broadcasting activity last returned to this
         * screen. It stays 0 until that first happens.
         */
        var lastResultTime = 0L
            private set

        /**
         * abs also covers a clock set backwards. For example, with lastResultTime 1000 and a
         * current time of 1300 the gap is 300, so this returns true; at 1600 it returns false.
         */
        fun wasResultJustReceived() = abs(System.currentTimeMillis() - lastResultTime) < 500L

        fun dismissProgressDialog() {
            progressDialog?.dismiss()
            progressDialog = null
        }

        fun retryRequestOnAirVerify(activity: RecorderNavigationActivity) = activity.requestOnAirVerify()

        /**
         * Request code 1 is the only code onActivityResult acts on.
         */
        fun startBroadcast(activity: RecorderNavigationActivity, info: OnAirVerifyInfo) {
            activity.startActivityForResult(Intent(activity, BroadCastingMainActivity2::class.java).apply {
                putExtra("EXTRA_ONAIR_VERIFY_INFO", info)
            }, 1)
        }
    }

    /**
     * host receives the outcome (finish or startBroadcast), activityForDialog hosts the blocked
     * dialog, and lifecycleActivity is passed to the base subscriber.
     */
    class StartRecorderCallback(
            private val host: RecorderNavigationActivity,
            private val activityForDialog: Activity,
            lifecycleActivity: Activity
    ) : LifecycleObservedApiSubscriber<ResultContainer<OnAirVerifyInfo>>(lifecycleActivity) {
        override fun onResult(result: ResultContainer<OnAirVerifyInfo>?) {
            // A null payload is logged and ignored, and the progress dialog is left showing.
            val onAirVerifyInfo = (result as ResultContainer<*>).result as OnAirVerifyInfo?
            if (onAirVerifyInfo == null) {
                Logger.warn("RecorderNavigationActivity", "startRecorder onairVerifyInfo is null")
                return
            }

            dismissProgressDialog()

            val bannedInfo = onAirVerifyInfo.bannedInfo
            // For a banned account, finishing happens only when the blocked dialog is dismissed.
            // If a blocked dialog is already up, that call is dropped and its finish callback
            // never runs.
            if (null != bannedInfo) {
                Logger.info("RecorderNavigationActivity", "bannedInfo: ${bannedInfo}")
                BlockedDialogHelper.showBlockedDialog(
                        activityForDialog, bannedInfo.reason, bannedInfo.endTime,
                        onDismissCallback = FinishOnBannedDismiss(this)
                )
            } else {
                startBroadcast(host, onAirVerifyInfo)
            }
        }

        override fun onForbidden(response: HeaderResponse): Boolean {
            dismissProgressDialog()
            host.finish()
            return super.onForbidden(response)
        }

        override fun handleUnhandledError(e: Throwable) {
            dismissProgressDialog()

            // A 503 shows the channel-full toast but keeps this activity open. Every other
            // unhandled error shows its mapped message and finishes.
            if (e is BaseResponse && e.code == 503 /* SERVICE_UNAVAILABLE */) {
                UiUtil.showToastResource(R.string.preview_error_ch_full)
            } else {
                LineCastApp.getConfig().showResShort(ErrorMapper.messageForError(e))
                host.finish()
            }
        }

        /**
         * Named function object so that the dismiss callback reaches the host through its
         * callback.
         */
        class FinishOnBannedDismiss(val parent: StartRecorderCallback) : () -> Unit {
            override fun invoke() = parent.host.finish()
        }
    }

    /**
     * Registered app-wide by initEnv2. The first resume, stop or state save of any activity
     * dismisses the shared progress dialog and unregisters this instance, so it fires only once.
     * The other lifecycle events are ignored.
     */
    private class ProgressLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        private fun hideProgress (tag: String) {
            Logger.info("RecorderNavigationActivity", "hideProgressIfNecessary - $tag")
            dismissProgressDialog()
            LineCastApp.getInstance().unregisterActivityLifecycleCallbacks(this@ProgressLifecycleCallbacks)
        }

        override fun onActivityResumed(activity: Activity?) = hideProgress("onActivityResumed")

        override fun onActivityStopped(activity: Activity?) = hideProgress("onActivityStopped")

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = hideProgress("onActivitySaveInstanceState")

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        }

        override fun onActivityDestroyed(activity: Activity?) {
        }

        override fun onActivityPaused(activity: Activity?) {
        }

        override fun onActivityStarted(activity: Activity?) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_recorder_navigation)

        // On a non-ARM CPU the notice is shown, its action finishes the activity, and permissions
        // are never requested.
        if (!CpuUtils.isArmCpu()) {
            UiUtil.showInformWithAction(this, getString(R.string.menu_live_error_incompatible), FinishOnIncompatible(this))
            return
        }

        RecorderPermissions.requestPermissions(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Logger.info("RecorderNavigationActivity", "onActivityResult: requestCode:$requestCode resultCode:$resultCode data:$data")
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    // Only a RESULT_OK reply with extras is inspected. Every other result code
                    // skips straight to recording the time and finishing.
                    RESULT_OK -> if (null != data) {
                        val request = data.getStringExtra("request")
                        if (!TextUtils.isEmpty(request)) {
                            // compareTo returning 0 means an exact, case-sensitive match. "again"
                            // re-verifies and returns early, so the activity stays open and
                            // lastResultTime is not updated.
                            if (request!!.compareTo("again") == 0) {
                                requestOnAirVerify()
                                return
                            }

                            if (request.compareTo("finished") == 0) {
                                // The activity's own launching intent is passed back as the result
                                // data.
                                setResult(RESULT_OK, intent)
                            }
                        }
                    }
                }
                // Stored so that a verify request arriving within 500 ms of this return is
                // deferred.
                lastResultTime = System.currentTimeMillis()
                finish()
            }
            else -> {
            }
        }
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        RecorderPermissions.onPermissionsResult(this, requestCode, grantResults)
    }

    fun initEnv2() {
        val networkConnected = BroadcastNetworkChecker.isNetworkConnected(this)
        val intent = intent
        // This value is only logged; the delay decision below calls wasResultJustReceived again.
        val needDelay = wasResultJustReceived()
        Logger.info("RecorderNavigationActivity", "initEnv() networkConnected:$networkConnected intent:${null != intent} needDelay:$needDelay")

        if (!networkConnected) {
            Toast.makeText(this, getString(R.string.recording_error_network_unstable), Toast.LENGTH_LONG).show()
            finish()
            return
        }

        if (null != intent) {
            // If a dialog already exists, it is reused and no second lifecycle callback is
            // registered.
            if (progressDialog == null) {
                Logger.info("RecorderNavigationActivity", "showProgressUntilActivityStopped")
                progressDialog = UiUtil.showProgressDialog(this)
                LineCastApp.getInstance().registerActivityLifecycleCallbacks(ProgressLifecycleCallbacks())
            }

            if (wasResultJustReceived()) {
                // Deferring by 500 ms pushes the verify call beyond the just-returned window.
                Handler(Looper.getMainLooper()).postDelayed({ retryRequestOnAirVerify(this) }, 500L)
            } else {
                requestOnAirVerify()
            }
        } else if (!isFinishing) {
            UiUtil.showInformWithAction(this, getString(R.string.preview_error_cms_certification), FinishOnCertError(this))
        }
    }

    fun showErrorAndFinish(@StringRes messageRes: Int) {
        UiUtil.showInformWithAction(this, getString(messageRes), Runnable { finish() })
    }

    private fun requestOnAirVerify() {
        // The same activity serves as host, dialog owner and lifecycle owner for the callback.
        OnAirService.verify(YukiLiveService.getVersion(),
                StartRecorderCallback(this, this, this))
    }
}
