package wash.rocket.xor.rocketwash.data.dto

import android.os.Parcel
import android.os.Parcelable

/**
 * A service of a wash as the booking screen shows it; isCheck is whether the user chose it.
 * Parcelable because thoughtbot's ExpandableGroup keeps its items in a Parcel.
 */
class ChoiceServiceDto(
    val id: Int,
    val name: String?,
    val price: Double,
    val duration: Int,
    val description: String?,
    var isCheck: Boolean
) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeInt(duration)
        parcel.writeString(description)
        parcel.writeByte(if (isCheck) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChoiceServiceDto> {
            override fun createFromParcel(parcel: Parcel): ChoiceServiceDto = ChoiceServiceDto(parcel)

            override fun newArray(size: Int): Array<ChoiceServiceDto?> = arrayOfNulls(size)
        }
    }
}
