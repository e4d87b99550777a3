package model

/**
 * Bill of materials of a unit: the parts it is built from.
 */
class BillOfMaterials
