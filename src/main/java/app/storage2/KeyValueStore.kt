package app.storage2

/**
 * A container for storing short pieces of data by key.
 */
interface KeyValueStore {
    fun getString(key: String): String?
    fun getBoolean(key: String): Boolean?
    fun getLong(key: String): Long?

    fun putString(key: String, value: String)
    /**
     * Boolean and Long setters accept null, unlike putString.
     */
    fun putBoolean(key: String, value: Boolean?)
    fun putLong(key: String, value: Long?)

    fun remove(key: String)
}
