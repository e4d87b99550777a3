package response

import com.google.gson.annotations.SerializedName

/**
 * Stored (JSON) form of the unit information of a warranty claim.
 */
data class UnitInformationModelResponse(
    @SerializedName("serial_number")
    val serialNumber: String?,
    @SerializedName("model_number")
    val modelNumber: String?,
    @SerializedName("installation_date")
    val installationDate: String?,
    @SerializedName("owner_first_name")
    val ownerFirstName: String? = null,
    @SerializedName("owner_last_name")
    val ownerLastName: String? = null,
)
