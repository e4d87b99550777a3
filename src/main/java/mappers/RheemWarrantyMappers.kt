package mappers

import com.selveno.domain.models.userInfo.Account
import entity.FailedPart
import model.UnitInformationModel
import models.SelectedFailedPart
import requests.SalesOrderValidateRequest
import warranty.model.WarrantyData2

/*
 * Builds the parts of a Rheem warranty claim (contractor, homeowner, warranty items) from what the
 * app holds, and the unit information from an entitlement lookup.
 */

/** The contractor of the claim: the customer's account number (no account: none). */
fun customerAccountToRheemWarrantyContractor(account: Account?): SalesOrderValidateRequest.Contractor =
    SalesOrderValidateRequest.Contractor(
        accountNumber = account?.accountNumber ?: account?.number,
        accountName = null
    )

/** The homeowner of the claim: the owner the unit's entitlement names. */
fun ownerToRheemHomeowner(unitInformationModel: UnitInformationModel): SalesOrderValidateRequest.Homeowner =
    SalesOrderValidateRequest.Homeowner(
        firstName = unitInformationModel.ownerFirstName,
        lastName = unitInformationModel.ownerLastName
    )

/** One warranty item per replacement part picked for the unit, at the branch. */
fun selectedReplacementsToRheemWarrantyItems(
    micronUnitItemId: String,
    preferredBranchId: String,
    selectedReplacements: List<FailedPart>,
    customerName: String?,
    customerEmail: String
): List<SalesOrderValidateRequest.WarrantyItem> =
    selectedReplacements.map { part ->
        SalesOrderValidateRequest.WarrantyItem(
            mincronUnitGuid = micronUnitItemId,
            branchId = preferredBranchId,
            itemNumber = part.partNumber,
            quantity = part.quantity ?: 1,
            customerName = customerName,
            customerEmail = customerEmail
        )
    }

/** One warranty item per failed part picked on the order, at the order's branch. */
fun selectedFailedPartsToRheemWarrantyItems(
    orderBranchId: Int,
    selectedFailedParts: List<SelectedFailedPart>,
    customerName: String?,
    customerEmail: String
): List<SalesOrderValidateRequest.WarrantyItem> =
    selectedFailedParts.map { part ->
        SalesOrderValidateRequest.WarrantyItem(
            mincronUnitGuid = part.micronUnitGuid,
            branchId = orderBranchId.toString(),
            itemNumber = null,
            quantity = 1,
            customerName = customerName,
            customerEmail = customerEmail
        )
    }

/** The unit an entitlement lookup found: serial, model, install date and owner. */
fun WarrantyData2.toUnitInformationModel(): UnitInformationModel =
    UnitInformationModel(
        serialNumber = serialNum ?: "",
        modelNumber = model ?: "",
        installationDate = installDate,
        ownerFirstName = owner?.firstName,
        ownerLastName = owner?.lastName
    )
