/*
 * Static helpers bind a user's country flag and age/gender badge onto given views. Both hide
 * personal details when the privacy policy setting is on. bindFlag looks up a drawable by name
 * from the country code and hides both views when none exists. bindGender switches between a 15dp
 * icon-only gender badge and an age label with a gender icon, and resets padding, drawables and
 * size each time, so one view can move between the two modes.
 */
package com.linecorp.linecast.ui.common

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.enums.Gender
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.ui.auth.signup.BirthdayUtils
import com.linecorp.linecast.ui.common.UiUtil.dipToPixelsInt
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import java.util.Locale

class UserInfoViews {

    companion object Helpers {
        @JvmStatic
        fun bindFlag(ivCountry: ImageView, tvCountry: TextView?, countryCode: String?) {
            if (GlobalConfigManager.getInstance().isUserPrivacyPolicyOn) {
                ivCountry.visibility = View.GONE
                tvCountry?.visibility = View.GONE
                return
            }
            val activity = LineCastApp.getInstance()

            val resources = activity.resources
            // A null code makes the name "flag_null", which is looked up like any other name.
            // getIdentifier returns 0 when there is no such drawable.
            val resId = resources.getIdentifier("flag_" + countryCode?.toLowerCase(Locale.ROOT),
                    "drawable", activity.packageName)
            if (resId == 0) {
                ivCountry.visibility = View.GONE
                tvCountry?.visibility = View.GONE
                return
            }

            ivCountry.visibility = View.VISIBLE
            ivCountry.setImageResource(resId)

            tvCountry?.visibility = View.VISIBLE
            // The raw code is shown, not the lowercased one used for the lookup.
            tvCountry?.text = countryCode ?: ""
        }

        @JvmStatic
        fun bindGender(tvAge: TextView, gender: Gender?, unixBirthday: String?) {
            // Visibility is reset because an earlier call may have set GONE.
            tvAge.visibility = View.VISIBLE
            // With no birthday, or with privacy on, only the gender badge is shown and the age is
            // left out.
            if (TextUtils.isEmpty(unixBirthday) || GlobalConfigManager.getInstance().isUserPrivacyPolicyOn) {
                tvAge.text = null
                tvAge.setPadding(0, 0, 0, 0)
                tvAge.setCompoundDrawables(null, null, null, null)

                if (gender != null) {
                    when (gender) {
                        Gender.FEMALE -> tvAge.setBackgroundResource(R.drawable.user_gender_female_m)
                        Gender.MALE -> tvAge.setBackgroundResource(R.drawable.user_gender_male_m)
                        else -> tvAge.visibility = View.GONE
                    }
                } else {
                    tvAge.visibility = View.GONE
                }

                var vlp = tvAge.layoutParams
                if (vlp != null) {
                    // The badge becomes a fixed 15dp square; the age branch sets WRAP_CONTENT
                    // back.
                    vlp.width = dipToPixelsInt(15)
                    vlp.height = dipToPixelsInt(15)
                    tvAge.layoutParams = vlp
                }
            } else {
                // The age is computed from the birthday string by BirthdayUtils.
                val age = BirthdayUtils.calculateAge(unixBirthday)
                tvAge.text = age.toString()
                tvAge.setPadding(dipToPixelsInt(5), dipToPixelsInt(1), dipToPixelsInt(5), dipToPixelsInt(1))
                if (gender != null) {
                    when (gender) {
                        Gender.FEMALE -> {
                            val fmDrawable = tvAge.context.getDrawable(R.drawable.user_gender_female)
                            // setCompoundDrawables draws at the given bounds and not at the
                            // drawable's own size, so the bounds are set here: 8 by 11 dp.
                            fmDrawable.setBounds(0, 0, DisplayUtil.dpToPx(8f), DisplayUtil.dpToPx(11f))
                            // The icon goes on the right in RTL and on the left otherwise, since
                            // setCompoundDrawables is absolute, not start/end.
                            if (ViewLayoutUtils.isViewRtl(tvAge)) {
                                tvAge.setCompoundDrawables(null, null, fmDrawable, null)
                            } else {
                                tvAge.setCompoundDrawables(fmDrawable, null, null, null)
                            }
                            tvAge.setCompoundDrawablePadding(dipToPixelsInt(3))
                            tvAge.setBackgroundResource(R.drawable.bg_gender_famale)
                        }
                        Gender.MALE -> {
                            val mDrawable = tvAge.context.getDrawable(R.drawable.user_gender_male)
                            mDrawable.setBounds(0, 0, DisplayUtil.dpToPx(10f), DisplayUtil.dpToPx(11f))
                            if (ViewLayoutUtils.isViewRtl(tvAge)) {
                                tvAge.setCompoundDrawables(null, null, mDrawable, null)
                            } else {
                                tvAge.setCompoundDrawables(mDrawable, null, null, null)
                            }
                            tvAge.compoundDrawablePadding = dipToPixelsInt(3)
                            tvAge.setBackgroundResource(R.drawable.bg_gender_male)
                        }
                        else -> {
                            // Clears an icon left on the view by an earlier bind.
                            tvAge.setCompoundDrawables(null, null, null, null)
                            tvAge.compoundDrawablePadding = 0
                            tvAge.setBackgroundResource(R.drawable.bg_gender_none)
                        }
                    }
                } else {
                    tvAge.setCompoundDrawables(null, null, null, null)
                    tvAge.compoundDrawablePadding = 0
                    tvAge.setBackgroundResource(R.drawable.bg_gender_none)
                }

                var vlp = tvAge.layoutParams
                if (vlp != null) {
                    vlp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    vlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    tvAge.layoutParams = vlp
                }
            }
        }
    }
}
