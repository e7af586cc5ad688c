/*
 * Sets up the Api SDK once for the application and then keeps it informed of activity lifecycle
 * changes. It sets the release phase, registers with a string resource, and initializes with a
 * listener that logs each result. When a user is already logged in, it also passes that user's id.
 * It then maps each activity's start, resume, pause and stop to the matching Api call and logs the
 * Int result.
 */
package com.linecorp.linecast.util

import android.app.Activity
import android.app.Application
import com.linecorp.air.sdk.Api
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.logging.Logger
import com.linecorp.live.R

@Suppress("unused")
object AirArmorHelper {
    @JvmStatic
    fun initialize(application: Application) {
        // The phase is set before registration and initialization run.
        Api.AirSetPhase(Api.PhaseMode.AIR_PHASE_RELEASE)
        val airRegisterSuccess = Api.AirRegister(application.getString(R.string.cert_sha_256), 0)
        Logger.log(TAG, "Register successRegister=$airRegisterSuccess")
        val airInitializeSuccess = Api.AirInitialize(application, AirCallbackListener, 0, null)
        Logger.log(TAG, "Initialize success=$airInitializeSuccess")
        // The user id is sent only if a login exists when initialize runs; nothing here reacts to
        // a later login.
        if (LoginHelper.isLoggedIn()) {
            val session = LineCastApp.getSession()
            Api.AirSetUserId(session.userId)
        }
        // The callbacks apply to every activity that moves through these states after
        // registration, so activities already started before this call are not reported.
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityStarted(activity: Activity) {
                log("AirForeground", activity) { Api.AirForeground() }
            }

            override fun onActivityResumed(activity: Activity) {
                log("AirActive", activity) { Api.AirActive() }
            }

            override fun onActivityPaused(activity: Activity) {
                log("AirInactive", activity) { Api.AirInactive() }
            }

            override fun onActivityStopped(activity: Activity) {
                log("AirBackground", activity) { Api.AirBackground() }
            }

            // The Api call runs inside the string template, so it is invoked exactly once per
            // lifecycle event, and its returned Int is logged next to the activity.
            private fun log(msg: String, activity: Activity, function: () -> Int) {
                Logger.log(TAG, "$msg success=${function()}, activity=$activity")
            }
        })
    }

    private const val TAG = "AirArmorHelper"

    private object AirCallbackListener : Api.Callback2 {
        override fun onResult(type: Api.CallbackType?, id: Int, reserved: String?) {
            Logger.log(TAG, "AirCallbackType=$type, id=$id, reserved=$reserved")

            if (type == null) return
        }
    }
}
