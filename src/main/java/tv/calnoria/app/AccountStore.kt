/*
 * Stores saved logins in encrypted shared preferences, under a set of usernames plus per-user
 * "pass_" and "last_" keys and one "active" key. remember adds or refreshes a user, stamps the
 * current time and makes them active. remove drops the user's keys and clears the active choice if
 * it was theirs.
 */
package tv.calnoria.app

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class AccountStore(context: Context) {
    private val master = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    private val p: SharedPreferences = EncryptedSharedPreferences.create(
        context, "accounts_secure", master,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)

    /** Usernames sorted by most-recently-used first. */
    fun usernames(): List<String> =
        p.getStringSet("users", emptySet())!!
            .sortedByDescending { p.getLong("last_$it", 0L) }
    fun active(): String? = p.getString("active", null)
    fun password(u: String): String? = p.getString("pass_$u", null)

    fun remember(u: String, pw: String) {
        // Adding a name that is already in the set leaves it unchanged, so remembering again only
        // overwrites the password and timestamp.
        p.edit().putStringSet("users", p.getStringSet("users", emptySet())!! + u)
            .putString("pass_$u", pw)
            .putLong("last_$u", System.currentTimeMillis())
            .putString("active", u).apply()
    }
    fun remove(u: String) {
        p.edit().putStringSet("users", p.getStringSet("users", emptySet())!! - u)
            .remove("pass_$u").remove("last_$u").apply()
        // active() here already sees the edit above, since apply updates the in-memory values at
        // once.
        if (active() == u) select(null)
    }
    fun select(u: String?) { p.edit().putString("active", u).apply() }
}
