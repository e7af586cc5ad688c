/*
 * Full-screen gift preview that uses the full layout and also shows a round profile image in the
 * sender block, loaded from manager.senderName.
 */
package com.linecorp.linecast.ui.dm

import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.ImageView

import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.util.image.CircleBorderTransformation
import com.linecorp.linecast.util.image.ImageLoader
import com.linecorp.live.R

class DMPrivateGiftFullScreenFragment(manager: GiftAnimationPreviewManager) : DMPrivateGiftBaseFragment(manager) {
    lateinit var profile: ImageView
    override fun getLayoutId() = R.layout.private_gift_full_item

    override fun bindData() {
        super.bindData()
        // senderInfoGroup is ready here because onCreateView assigns it before calling bindData.
        val profileImage = senderInfoGroup.findViewById<View>(R.id.profile_image) as ImageView
        val path = manager.senderName
        // A non-empty value that is not a web URL is loaded directly with the ProfileM placeholder
        // and error images and a circular border. Empty values and URLs go through
        // loadWithDefaults.
        if (!TextUtils.isEmpty(path) && !Patterns.WEB_URL.matcher(path).matches()) {
            ImageLoader.load(path,
                    ImageSize.ProfileM.placeholderRes,
                    ImageSize.ProfileM.errorRes,
                    CircleBorderTransformation(context), profileImage)
        } else {
            ImageSize.ProfileM.loadWithDefaults(profileImage, path, true)
        }
    }
}
