/*
 * Lets four nullable strings travel through an Android Parcel. writeToParcel writes them in a
 * fixed order, and the nested Creator, exposed as the static CREATOR field, reads them back in
 * that same order to rebuild the object.
 */
package com.linecorp.linecast.apiclient.p7model

import android.os.Parcel
import android.os.Parcelable

class NoticeContentInfoView(
        val title: String?,
        val subTitle: String?,
        val imageUrl: String?,
        val videoUrl: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, or values would shift
        // into the wrong fields.
        dest.writeString(title)
        dest.writeString(subTitle)
        dest.writeString(imageUrl)
        dest.writeString(videoUrl)
    }

    class Creator : Parcelable.Creator<NoticeContentInfoView> {
        override fun createFromParcel(source: Parcel): NoticeContentInfoView {
            return NoticeContentInfoView(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<NoticeContentInfoView?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a real static field, which Android looks up by that name when it
         * unparcels.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NoticeContentInfoView> = Creator()
    }
}
