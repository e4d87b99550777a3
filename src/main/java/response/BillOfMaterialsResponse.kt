package response

/**
 * Stored (JSON) form of a unit's bill of materials.
 */
class BillOfMaterialsResponse
