/*
 * Holds one customer address as eight nullable strings that Gson fills from, and writes to, the
 * JSON keys in the SerializedName annotations, and that Android can pass between components as a
 * Parcelable. The fields are private and read through getters. equals and hashCode both cover all
 * eight fields. writeToParcel and CREATOR must handle the fields in the same order, because a
 * Parcel stores the strings by position and not by name.
 */
package com.selveno.domain.models.userInfo

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * @constructor for creating/dumping json data
 */
data class CustomerAddress(
    @SerializedName("address_1")
    private val address1: String?,
    @SerializedName("address_2")
    private val address2: String?,
    @SerializedName("address_3")
    private val address3: String?,
    @SerializedName("city")
    private val city: String?,
    @SerializedName("region")
    private val state: String?,
    @SerializedName("country")
    private val country: String?,
    @SerializedName("postcode")
    private val postcode: String?,
    @SerializedName("phone")
    private val phoneNumber: String?
) : Parcelable {

    /**
     * The getters are the only outside access to the private fields; getState returns the value
     * read from the JSON key "region".
     */
    fun getAddress1() = address1
    fun getAddress2() = address2
    fun getAddress3() = address3
    fun getCity() = city
    fun getState() = state
    fun getCountry() = country
    fun getPostcode() = postcode
    fun getPhoneNumber() = phoneNumber

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is CustomerAddress) return false

        // String? comparison with != is null-safe, so two null fields count as equal and a null
        // against a non-null value returns false.
        if (address1 != other.address1) return false
        if (address2 != other.address2) return false
        if (address3 != other.address3) return false
        if (city != other.city) return false
        if (state != other.state) return false
        if (country != other.country) return false
        if (postcode != other.postcode) return false
        if (phoneNumber != other.phoneNumber) return false

        return true
    }


    override fun hashCode(): Int {
        // Each null field adds 0, and the running value is multiplied by 31 before the next field
        // is added; Int overflow wraps silently. With all eight fields null the result is 0.
        var i = (address1?.hashCode() ?: 0) * 31
        i = (i + (address2?.hashCode() ?: 0)) * 31
        i = (i + (address3?.hashCode() ?: 0)) * 31
        i = (i + (city?.hashCode() ?: 0)) * 31
        i = (i + (state?.hashCode() ?: 0)) * 31
        i = (i + (country?.hashCode() ?: 0)) * 31
        i = (i + (postcode?.hashCode() ?: 0)) * 31
        i += (phoneNumber?.hashCode() ?: 0)

        return i
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomerAddress> {
            // The eight readString calls fill the constructor positionally, so they must follow
            // the order used in writeToParcel, or values land in the wrong fields (city read as
            // address3, for example) with no error.
            override fun createFromParcel(source: Parcel) = CustomerAddress(
                source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString(),
                source.readString(), source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<CustomerAddress>(size)
        }
    }

    /**
     * Returns 0 because only strings are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so null fields round-trip as null through createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address1)
        dest.writeString(address2)
        dest.writeString(address3)
        dest.writeString(city)
        dest.writeString(state)
        dest.writeString(country)
        dest.writeString(postcode)
        dest.writeString(phoneNumber)

    }
}
