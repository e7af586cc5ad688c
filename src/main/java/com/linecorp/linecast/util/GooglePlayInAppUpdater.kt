/*
 * Offers a Google Play in-app update for one activity when the available version's configured
 * priority is high enough. The class observes the activity's lifecycle to register the install
 * listener on create and unregister it on destroy. On create it also queries update info and may
 * start the update flow. When a download finishes, a banner is posted on the main looper; its
 * restart button calls completeUpdate. Results of the flow arrive through the static
 * onActivityResult, which the activity must forward.
 */
package com.linecorp.linecast.util

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.OnFailureListener
import com.google.android.play.core.tasks.OnSuccessListener
import com.google.android.play.core.tasks.Task
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.logging.Logger
import com.linecorp.live.R

class GooglePlayInAppUpdater(private val activity: Activity) : LifecycleObserver {

    private val appUpdateManager = AppUpdateManagerFactory.create(activity)
    /**
     * 0 is the Play Core flexible update type, so the update downloads in the background and needs
     * the install banner to finish.
     */
    private val updateType = 0

    private val installStateListener = object : InstallStateUpdatedListener {
        override fun onStateUpdate(o: InstallState) {
            val installState = o ?: return

            Logger.log(TAG, "install status update $installState")

            // Install status 11 is the downloaded state, which is when the restart banner becomes
            // useful.
            if (updateType == 0 && installState.installStatus() == 11) {
                showInstallUi(this@GooglePlayInAppUpdater)
            }
        }
    }

    /**
     * Maps a version code to its priority; empty when the config has no list.
     */
    private val updatePriorities: MutableMap<Int, Int> = mutableMapOf()
    /**
     * The minimum priority an available version needs before the update flow is offered.
     */
    private val requestPriority = 3

    init {
        // Activity가 LifecycleOwner가 아닌 경우가 있어서 null 처리
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        GlobalConfigManager.getInstance().inAppUpdatePriorities?.let { list ->
            list.forEach {
                // A missing version code or priority becomes 0, and a later entry with the same
                // version code overwrites an earlier one.
                updatePriorities[it.versionCode ?: 0] = it.priority ?: 0
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        appUpdateManager?.registerListener(installStateListener)
        appUpdateManager?.appUpdateInfo?.let { task ->
            task.addOnSuccessListener(object : OnSuccessListener<AppUpdateInfo> {
                override fun onSuccess(appUpdateInfo: AppUpdateInfo?) {
                    Logger.log(TAG, "OnSuccess appUpdateInfo $appUpdateInfo")
                    if (appUpdateInfo == null) return
                    when (appUpdateInfo.updateAvailability()) {
                        2 -> {
                            val updatePriority = getUpdatePriority(appUpdateInfo.availableVersionCode())
                            Logger.log(
                                TAG,
                                "OnSuccess appUpdateInfo UPDATE_AVAILABLE appUpdateType $updateType isUpdateTypeAllowed ${appUpdateInfo.isUpdateTypeAllowed(updateType)} " +
                                        " updatePriority:$updatePriority requestPriority:${requestPriority}"
                            )
                            // All four checks must pass. For example, if the config gives version
                            // 120 priority 4, then 4 ≥ 3 and the flow may start. A version missing
                            // from the config gets priority 0 and is skipped.
                            if (appUpdateInfo.isUpdateTypeAllowed(updateType) && updatePriority >= requestPriority && LineCastApp.getSession().shouldShowInAppUpdate(appUpdateInfo.availableVersionCode()) && !isActivityDestroyed) {
                                // The version is recorded on the session before the flow starts;
                                // the same session answers shouldShowInAppUpdate above.
                                LineCastApp.getSession().markInAppUpdateShown(appUpdateInfo.availableVersionCode())
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, REQUEST_CODE)
                            }
                        }
                        3 -> {
                            Logger.log(TAG, "OnSuccess appUpdateInfo DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS appUpdateType $updateType")
                            // An update already in progress whose download has finished goes
                            // straight to the install banner instead of starting a new flow.
                            if (updateType == 0 && appUpdateInfo.installStatus() == 11) {
                                showInstallUi(this@GooglePlayInAppUpdater)
                            } else if (updateType == 1 && !isActivityDestroyed) {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, REQUEST_CODE)
                            }
                            return
                        }
                        else -> return
                    }
                }
            })
            task.addOnFailureListener(FailureListener)
            task.addOnCompleteListener(CompleteListener)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        appUpdateManager?.unregisterListener(installStateListener)
    }

    /**
     * Unknown or null version codes resolve to priority 0, which never reaches requestPriority.
     */
    private fun getUpdatePriority(versionCode: Int?): Int {
        return updatePriorities[versionCode ?: 0] ?: 0
    }

    private val isActivityDestroyed: Boolean
        get() {
            val owner = activity as? LifecycleOwner
            // Lifecycle states are ordered DESTROYED < INITIALIZED < CREATED, so this is true only
            // in the first two states.
            return Lifecycle.State.CREATED > owner?.lifecycle?.currentState!!
        }

    private object FailureListener : OnFailureListener {
        override fun onFailure(e: Exception?) {
            Logger.log(TAG, "OnFailure e $e")
        }
    }

    private object CompleteListener : OnCompleteListener<AppUpdateInfo> {
        override fun onComplete(ret: Task<AppUpdateInfo>) {
            Logger.log(TAG, "OnComplete ret $ret")
        }
    }

    /**
     * Holds the updater strongly until the main looper runs it.
     */
    private class ShowInstallUiRunnable(private val updater: GooglePlayInAppUpdater) : Runnable {
        override fun run() {
            // The activity is checked again here because the post delays this work, and the
            // activity may have been destroyed in between.
            if (updater.isActivityDestroyed) {
                Logger.log(TAG, "showInstallUi isDestroyed()")
                return
            }

            val container = updater.activity.findViewById<View>(R.id.inAppUpdateContainer)
            val button = updater.activity.findViewById<View>(R.id.inAppUpdateRestartButton)

            // If the current layout lacks either view, no banner is shown.
            if (container != null && button != null) {
                container.visibility = View.VISIBLE
                // The restart button calls completeUpdate() and hides the banner.
                button.setOnClickListener {
                    updater.appUpdateManager?.completeUpdate()
                    container.visibility = View.GONE
                }
            }
        }
    }

    companion object {
        private const val TAG = "GooglePlayInAppUpdater"
        private const val REQUEST_CODE = 111

        @JvmStatic
        fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {
            // Only requests made with REQUEST_CODE are logged; every other request is ignored.
            if (requestCode == REQUEST_CODE) {
                Logger.log(TAG, "onActivityResult update resultCode $resultCode data $data")
            }
        }

        private fun showInstallUi(updater: GooglePlayInAppUpdater) {
            // Posting to the main looper runs the view changes on the UI thread, whatever thread
            // the caller was on.
            Handler(Looper.getMainLooper()).post(ShowInstallUiRunnable(updater))
        }
    }
}
