/*
 * Holds one recognized item's id, three float arrays of points, a selection flag and an index, and
 * lets Android pass it between components through a Parcel. The fields are written and read back
 * in one fixed order that both sides must share.
 */
package com.xh.gqstu.offline.bean

import android.os.Parcel
import android.os.Parcelable

data class RecognizeBean(
        //唯一 id
        var onlyId: String = "",
        var imgPoints: FloatArray = FloatArray(4),//图片的尺寸
        var handPoints: FloatArray = FloatArray(4), //手动标记点的尺寸
        var points: FloatArray = FloatArray(4), //最终点的尺寸
        //表示选中状态是否选中
        var selectState: Int = 0,
        var index: Int = 0
) :Parcelable{

    /**
     * createFromParcel reads the fields back in exactly this order, so any added or reordered
     * field must change both methods the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(onlyId)
        parcel.writeFloatArray(imgPoints)
        parcel.writeFloatArray(handPoints)
        parcel.writeFloatArray(points)
        parcel.writeInt(selectState)
        parcel.writeInt(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecognizeBean> {
        override fun createFromParcel(parcel: Parcel): RecognizeBean {
            // The !! assertions throw a NullPointerException if the parcel gives back a null
            // string or array.
            return RecognizeBean(
                    onlyId = parcel.readString()!!,
                    imgPoints = parcel.createFloatArray()!!,
                    handPoints = parcel.createFloatArray()!!,
                    points = parcel.createFloatArray()!!,
                    selectState = parcel.readInt(),
                    index = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RecognizeBean?> {
            return arrayOfNulls(size)
        }
    }


}
