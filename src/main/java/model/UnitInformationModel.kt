package model

import com.google.gson.annotations.SerializedName

/**
 * The unit a warranty claim is about: its serial and model numbers, when it was installed and
 * the name of its owner (null when unknown).
 */
data class UnitInformationModel(
    @SerializedName("serial_number")
    val serialNumber: String,
    @SerializedName("model_number")
    val modelNumber: String,
    @SerializedName("installation_date")
    val installationDate: String?,
    @SerializedName("owner_first_name")
    val ownerFirstName: String? = null,
    @SerializedName("owner_last_name")
    val ownerLastName: String? = null,
)
