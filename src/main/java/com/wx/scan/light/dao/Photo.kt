package com.wx.scan.light.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * The pages of one scan, handed from screen to screen as the Intent extra "photos".
 */
class Photo(
    var paths: MutableList<String>?,
    var type: String? = null,
    var title: String? = null,
    var cardType: String? = null,
    var level: Int = 0,
    var creatTime: Long = 0,
    /**
     * The text of a scanned QR code.
     */
    var qrtext: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(paths)
        parcel.writeString(type)
        parcel.writeString(title)
        parcel.writeString(cardType)
        parcel.writeInt(level)
        parcel.writeLong(creatTime)
        parcel.writeString(qrtext)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(parcel: Parcel): Photo = Photo(
            parcel.createStringArrayList(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
