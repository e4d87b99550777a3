package app.storage2

import android.content.Context
import android.content.SharedPreferences

/**
 * A [KeyValueStore] kept in the app's private shared preferences (file "keyValueStore").
 * Absent keys read as null; storing null for a Boolean or Long removes the key.
 */
class SharedPreferencesStore(context: Context) : KeyValueStore {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun getBoolean(key: String): Boolean? =
        if (prefs.contains(key)) prefs.getBoolean(key, false) else null

    override fun getLong(key: String): Long? =
        if (prefs.contains(key)) prefs.getLong(key, 0L) else null

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun putBoolean(key: String, value: Boolean?) {
        if (value == null) remove(key) else prefs.edit().putBoolean(key, value).apply()
    }

    override fun putLong(key: String, value: Long?) {
        if (value == null) remove(key) else prefs.edit().putLong(key, value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    private companion object {
        const val FILE = "keyValueStore"
    }
}
