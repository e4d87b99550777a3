package storeimpl

import android.content.Context
import store.AuthStore

/**
 * The [AuthStore] of the app, on the application's storage.
 */
class AuthStoreImpl(context: Context) : AuthStore
