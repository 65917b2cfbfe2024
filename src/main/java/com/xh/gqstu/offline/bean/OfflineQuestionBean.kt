/*
 * Carries a single path string between Android components as a Parcelable.
 */
package com.xh.gqstu.offline.bean

import android.os.Parcel
import android.os.Parcelable

data class OfflineQuestionBean(var path: String) :Parcelable{

    companion object CREATOR : Parcelable.Creator<OfflineQuestionBean> {
        override fun createFromParcel(parcel: Parcel): OfflineQuestionBean {
            // Reads back the one string writeToParcel wrote. The non-null assertion throws if the
            // parcel held null there.
            return OfflineQuestionBean(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<OfflineQuestionBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
    }

    /**
     * Zero flags no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
