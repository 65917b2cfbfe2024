/*
 * Passes one offline question between components as a Parcelable, and its properties also form a
 * request body. writeToParcel and createFromParcel must keep the same field order: the two
 * constructor strings, updateOfflineUrl, the nullable ids and lists through writeValue/readValue,
 * and then the answer and the experience through Java serialization.
 */
package com.xh.common.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One photographed question waiting to be recorded. [offlineUrl] starts as the local image path
 * and is replaced by the uploaded URL; [localPath] keeps the local file and is not sent.
 */
class OfflineQuestionSaveRequest(
    var offlineUrl: String? = null,
    @Transient var localPath: String? = null
) : Parcelable {
    var updateOfflineUrl: String = ""
    var masteryId: Int? = null
    var subjectId: Int? = null
    var categoryIdList: MutableList<String>? = null
    var wrongLabelList: MutableList<String>? = null
    var offlineQuestionAnswer: OfflineQuestionAnswer? = null
    var questionExperience: QuestionExperience? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(offlineUrl)
        // Parceled even though the field is transient, so the local file path survives parceling.
        dest.writeString(localPath)
        dest.writeString(updateOfflineUrl)
        // writeValue writes a type tag, so a null Int or list comes back as null rather than 0 or
        // empty.
        dest.writeValue(masteryId)
        dest.writeValue(subjectId)
        dest.writeValue(categoryIdList)
        dest.writeValue(wrongLabelList)
        dest.writeSerializable(offlineQuestionAnswer)
        dest.writeSerializable(questionExperience)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OfflineQuestionSaveRequest> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): OfflineQuestionSaveRequest {
            val loader = OfflineQuestionSaveRequest::class.java.classLoader
            return OfflineQuestionSaveRequest(parcel.readString(), parcel.readString()).apply {
                // A null string read back becomes empty, which matches the field's non-null
                // default.
                updateOfflineUrl = parcel.readString() ?: ""
                masteryId = parcel.readValue(loader) as Int?
                subjectId = parcel.readValue(loader) as Int?
                categoryIdList = parcel.readValue(loader) as MutableList<String>?
                wrongLabelList = parcel.readValue(loader) as MutableList<String>?
                offlineQuestionAnswer = parcel.readSerializable() as OfflineQuestionAnswer?
                questionExperience = parcel.readSerializable() as QuestionExperience?
            }
        }

        override fun newArray(size: Int): Array<OfflineQuestionSaveRequest?> = arrayOfNulls(size)
    }
}
