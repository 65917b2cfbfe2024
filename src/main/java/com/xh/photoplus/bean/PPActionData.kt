/*
 * Makes a PPAction parcelable by writing only its enum name and reading it back with valueOf. A
 * name the enum does not know makes createFromParcel throw, and a null string fails on the
 * non-null assertion.
 */
package com.xh.photoplus.bean

import android.os.Parcel
import android.os.Parcelable
import com.xh.photoplus.PPAction

data class PPActionData(val action: PPAction) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(action.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PPActionData> {
            override fun createFromParcel(source: Parcel) = PPActionData(PPAction.valueOf(source.readString()!!))
            override fun newArray(size: Int) = arrayOfNulls<PPActionData>(size)
        }
    }
}
