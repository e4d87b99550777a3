package app.auth.api

/**
 * Creates an [Auth0DwtApi] instance for a given Cognito ID token.
 */
interface CognitoPasswordApiFactory {

    /**
     * The ID token is supplied on each call rather than held by the factory.
     */
    fun createApi(cognitoIdToken: String): Auth0DwtApi
}
