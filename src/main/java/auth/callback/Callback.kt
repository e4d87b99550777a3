package auth.callback

/**
 * The Auth0 SDK's result callback (success with T, failure with the SDK's exception U).
 */
typealias Callback<T, U> = com.auth0.android.callback.Callback<T, U>
