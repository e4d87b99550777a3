package dto

/**
 * The DWT request is the auth0_get_dwt body itself.
 */
typealias DwtRequest = app.auth.model.CognitoPasswordRequestBody
