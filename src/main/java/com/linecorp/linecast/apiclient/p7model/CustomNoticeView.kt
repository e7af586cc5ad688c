/*
 * Parcelable notice with an optional id, three optional strings and an optional list of content
 * infos. writeToParcel and CREATOR must handle the fields in the same order: id, noticeType,
 * targetLinkUrl, contentBG, then the list. The nullable id and list are each preceded by a 0/1
 * presence int.
 */
package com.linecorp.linecast.apiclient.p7model

import android.os.Parcel
import android.os.Parcelable

class CustomNoticeView(
    val id: Long?,
    val noticeType: String?,
    val targetLinkUrl: String?,
    val contentBG: String?,
    val contentInfos: ArrayList<NoticeContentInfoView>?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeLong cannot store null, so a lone 0 flag marks a missing id.
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(id)
        }
        dest.writeString(noticeType)
        dest.writeString(targetLinkUrl)
        dest.writeString(contentBG)

        // A present list is written as 1, then its size, then each element with flags 0.
        if (contentInfos == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(contentInfos.size)
            contentInfos.forEach { it.writeToParcel(dest, 0) }
        }

    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<CustomNoticeView> = object : Parcelable.Creator<CustomNoticeView> {
            override fun createFromParcel(source: Parcel): CustomNoticeView {
                val id = if (source.readInt() == 0) null else source.readLong()
                val noticeType = source.readString()
                val targetLinkUrl = source.readString()
                val contentBG = source.readString()

                // For two infos the stream holds 1, 2, then both elements, which are rebuilt in
                // order into an ArrayList sized 2.
                val list = if (source.readInt() == 0) null else {
                    val size = source.readInt()
                    val infoViews: ArrayList<NoticeContentInfoView> = ArrayList(size)
                    (0 until size).forEach { infoViews.add(NoticeContentInfoView.CREATOR.createFromParcel(source)) }
                    infoViews
                }
                return CustomNoticeView(id, noticeType, targetLinkUrl, contentBG, list)
            }

            override fun newArray(size: Int): Array<CustomNoticeView?> {
                return arrayOfNulls(size)
            }
        }
    }
}
