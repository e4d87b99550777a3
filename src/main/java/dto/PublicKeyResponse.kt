package dto

/**
 * The public key response is the body returned by the rsa_pk call.
 */
typealias PublicKeyResponse = app.auth.model.RsaKeyResponse
