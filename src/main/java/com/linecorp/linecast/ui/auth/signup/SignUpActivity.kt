/*
 * Hosts the optional sign-up step in a full-width window that closes when touched outside, and
 * passes the caller's gender and birthday extras to SignUpOptionalFragment.
 */
package com.linecorp.linecast.ui.auth.signup

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.linecorp.live.R

/**
 * Activity for getting basic sign-up info from user
 *
 */
class SignUpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val window = window
        val attributes = window.attributes

        attributes.width = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = attributes

        val fragment = SignUpOptionalFragment()
        intent?.let {
            val bundle = Bundle()
            // Missing extras are stored as null values rather than left out.
            bundle.putSerializable("KEY_GENDER", it.getSerializableExtra("KEY_GENDER"))
            bundle.putString("KEY_BIRTHDAY", it.getStringExtra("KEY_BIRTHDAY"))
            fragment.arguments = bundle
        }

        // After recreation the FragmentManager restores the earlier fragment, so the newly built
        // one is added only on first launch.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit)
                    .add(R.id.container, fragment)
                    .commitAllowingStateLoss()
        }

        setFinishOnTouchOutside(true)
    }

    override fun finish() {
        super.finish()
        // Zero resources turn off the closing animation.
        overridePendingTransition(0, 0)
    }
}
