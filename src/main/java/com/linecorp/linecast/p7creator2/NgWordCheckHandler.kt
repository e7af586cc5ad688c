/*
 * Handles the result of a banned-word check made before streaming. A success registers the stream
 * with the activity's streamId, while a failure shows an error to the user. If the activity is no
 * longer valid, only a log line is written, so no UI is touched.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.caller.BaseResponse
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.live.R

class NgWordCheckHandler internal constructor(
    private val activity: BroadCastingMainActivity2,
    private val streamId: String,
    private val isNameChange: Boolean
) : (Result<*>) -> Unit {

    override fun invoke(result: Result<*>) {
        if (!FragmentUtils.isActivityValid(activity)) {
            Logger.log(TAG, "checkNGWord isValidLifecycle == false")
        } else if (result.isSuccess) {
            BroadCastingMainActivity2.registerStream(activity, streamId)
        } else {
            val exception = result.exceptionOrNull()
            // A BaseResponse with code 400 shows an inform dialog whose text depends on
            // isNameChange. Any other failure, including a null exception, gets the generic
            // unknown-error toast.
            if (exception is BaseResponse && exception.code == 400) {
                try {
                    if (isNameChange) {
                        UiUtil.showInform(activity, activity.getString(R.string.liveglobal_badwordpopup_desc_changenamebeforestreaming))
                    } else {
                        UiUtil.showInform(activity, activity.getString(R.string.preview_title_error_banned))
                    }
                } catch (e: Exception) {
                    // do nothing
                }

            } else {
                UiUtil.showToastResource(R.string.common_error_unknown)
            }
        }
    }

    companion object {
        private const val TAG = "BroadCastingMainActivity"
    }
}
