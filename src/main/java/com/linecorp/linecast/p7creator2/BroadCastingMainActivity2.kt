package com.linecorp.linecast.p7creator2

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo
import com.linecorp.linecast.logging.Logger
import com.linecorp.live.R

/**
 * Broadcasting screen of the second recorder flow. RecorderNavigationActivity starts it with the
 * verified on-air info under EXTRA_ONAIR_VERIFY_INFO and request code 1; it answers with RESULT_OK
 * and a "request" extra: "finished" when the broadcast is over, "again" for a new broadcast.
 */
class BroadCastingMainActivity2 : AppCompatActivity(), MarkerInterface {

    var onAirVerifyInfo: OnAirVerifyInfo? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_broad_casting_main_new)
        onAirVerifyInfo = intent.getSerializableExtra("EXTRA_ONAIR_VERIFY_INFO") as OnAirVerifyInfo?
        Logger.info("BroadCastingMainActivity2", "onCreate verifyInfo:${null != onAirVerifyInfo}")
    }

    override fun onBackPressed() {
        finishWithRequest("finished")
    }

    /**
     * Returns the activity's own intent as the result, with "request" telling the caller how the
     * broadcast ended.
     */
    fun finishWithRequest(request: String) {
        intent.putExtra("request", request)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
