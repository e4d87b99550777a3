package app.auth.api

/**
 * The authentication service on the Azure base URL: exchanging a Cognito password for an Auth0
 * DWT.
 */
interface AzureAuthenticationApiClient : Auth0DwtApi
