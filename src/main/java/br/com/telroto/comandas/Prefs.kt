/*
 * Persists server, access key, credentials and session data in one private SharedPreferences file;
 * each property maps to its own key, and a value never stored reads back blank.
 */
package br.com.telroto.comandas

import android.content.Context

/** Armazenamento dos dados de acesso e da sessão do operador. */
class Prefs(context: Context) {

    private val store = context.getSharedPreferences("padaria_comandas", Context.MODE_PRIVATE)

    /**
     * The server, key and email setters trim whitespace; password, token and user name are stored
     * exactly as given.
     */
    var server: String
        get() = store.getString("server", "") ?: ""
        set(value) = store.edit().putString("server", value.trim()).apply()

    var accessKey: String
        get() = store.getString("key", "") ?: ""
        set(value) = store.edit().putString("key", value.trim()).apply()

    var email: String
        get() = store.getString("email", "") ?: ""
        set(value) = store.edit().putString("email", value.trim()).apply()

    var password: String
        get() = store.getString("password", "") ?: ""
        set(value) = store.edit().putString("password", value).apply()

    var token: String
        get() = store.getString("token", "") ?: ""
        set(value) = store.edit().putString("token", value).apply()

    var userName: String
        get() = store.getString("userName", "") ?: ""
        set(value) = store.edit().putString("userName", value).apply()

    /**
     * Only token and password are wiped, so server, key, email and user name stay for the next
     * login.
     */
    fun clearSession() {
        token = ""
        password = ""
    }

}
