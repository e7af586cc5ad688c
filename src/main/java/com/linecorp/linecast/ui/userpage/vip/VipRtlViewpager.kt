/*
 * Keeps a right-to-left pager's current page and layout direction across instance-state saves. The
 * parent state, current item and direction are packed into SavedState and written to a Parcel,
 * then read back in the same order before onRestoreInstanceState compares directions.
 */
package com.linecorp.linecast.ui.userpage.vip

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import com.booking.rtlviewpager.RtlViewPager

class VipRtlViewpager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RtlViewPager(context, attrs) {
    override fun onSaveInstanceState(): Parcelable {
        return VipRtlViewpager.SavedState(super.onSaveInstanceState(), this.getCurrentItem(), this.isRtl())
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        state as VipRtlViewpager.SavedState
        super.onRestoreInstanceState(state.superState)
        // Re-apply the saved page only when the layout direction differs from the saved one
        if (state.isRTL != this.isRtl()) {
            // Passing false jumps straight to the saved page without a scroll animation.
            setCurrentItem(state.position, false)
        }
    }

    data class SavedState(
            val superState: Parcelable?,
            val position: Int,
            val isRTL: Boolean) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(superState, flags)
            parcel.writeInt(position)
            // The flag is stored as an int, 1 for right-to-left, and any non-zero value reads back
            // as true.
            parcel.writeInt(if (isRTL) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator()
        }

        class SavedStateCreator : Parcelable.Creator<SavedState> {
            /**
             * Reads must follow the order of writeToParcel: parent state, position, then flag.
             */
            override fun createFromParcel(parcel: Parcel) = SavedState(
                    parcel.readParcelable(SavedState::class.java.classLoader),
                    parcel.readInt(),
                    parcel.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<SavedState?>(size)
        }
    }
}
