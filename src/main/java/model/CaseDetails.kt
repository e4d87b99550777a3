package model

/**
 * Details of one support case, fetched by its id.
 */
class CaseDetails
