package app.usecase

/**
 * The signed-in user's email as the order use cases ask for it: the email lookup bound as
 * [CachedRegionSource] (customer email, then cached address, then the token's address).
 */
typealias UserEmailUseCase = CachedRegionSource
