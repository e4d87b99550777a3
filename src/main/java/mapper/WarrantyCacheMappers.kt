package mapper

import com.google.gson.Gson
import model.BillOfMaterials
import model.UnitInformationModel
import response.BillOfMaterialsResponse
import response.UnitInformationModelResponse

/*
 * Converts the warranty claim state to and from the form it is cached in on the device.
 */

private val gson = Gson()

/** The bill of materials in its cached (response) form; both forms share their JSON. */
fun BillOfMaterials.convertToBillOfMaterialsResponse(): BillOfMaterialsResponse =
    gson.fromJson(gson.toJsonTree(this), BillOfMaterialsResponse::class.java)

/** The bill of materials read back from its cached form; nothing cached gives an empty one. */
fun getBillOfMaterials(response: BillOfMaterialsResponse?): BillOfMaterials =
    if (response == null) {
        gson.fromJson("{}", BillOfMaterials::class.java)
    } else {
        gson.fromJson(gson.toJsonTree(response), BillOfMaterials::class.java)
    }

/** The unit information in its cached form. */
fun UnitInformationModel.toUnitInformationModelResponse(): UnitInformationModelResponse =
    UnitInformationModelResponse(
        serialNumber = serialNumber,
        modelNumber = modelNumber,
        installationDate = installationDate,
        ownerFirstName = ownerFirstName,
        ownerLastName = ownerLastName
    )

/** The unit information read back from its cached form; missing numbers read as "". */
fun UnitInformationModelResponse.toUnitInformationModel(): UnitInformationModel =
    UnitInformationModel(
        serialNumber = serialNumber ?: "",
        modelNumber = modelNumber ?: "",
        installationDate = installationDate,
        ownerFirstName = ownerFirstName,
        ownerLastName = ownerLastName
    )
