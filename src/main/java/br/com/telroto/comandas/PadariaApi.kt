/*
 * Talks to a JSON HTTP server for the comanda workflow: each public method builds an optional
 * body, sends it through call, and maps the returned JSON into the app's data classes. call builds
 * the base address from prefs, attaches the access key and bearer token, and reports its failures
 * as ApiException. The session token lives in prefs and is shared by all calls; login stores it,
 * and an authenticated call that gets 401 logs in again once with the saved credentials before
 * retrying. Every method does blocking network I/O on the calling thread.
 */
package br.com.telroto.comandas

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/** Cliente da API mobile do Padaria. */
class PadariaApi(private val prefs: Prefs) {

    /** Loga com o usuario/senha salvos; guarda o token da sessao. */
    fun login() {
        val body = JSONObject().put("email", prefs.email).put("password", prefs.password)
        // auth=false sends no token and disables the 401 retry, so a rejected login surfaces from
        // call as an ApiException with the server's message.
        val json = call("POST", "api/mobile/login", body, auth = false, allowRetry = false)
        if (!json.optBoolean("success")) throw ApiException(401, json.optString("message", "Usuario ou senha incorretos."))
        prefs.token = json.optString("token")
        prefs.userName = json.optString("name")
        // Token and name are written before this check, so a blank token is still stored in prefs
        // when this throws.
        if (prefs.token.isBlank()) throw ApiException(401, "O servidor nao devolveu a sessao.")
    }

    fun listComandas(): List<ComandaSummary> {
        // A missing "comandas" array or a row without "id" throws JSONException here, outside
        // call, so it reaches the caller unwrapped.
        val array = call("GET", "api/mobile/comandas", null, auth = true).getJSONArray("comandas")
        return List(array.length()) { i ->
            val row = array.getJSONObject(i)
            ComandaSummary(
                row.getInt("id"),
                row.optString("displayNumber"),
                row.optString("label"),
                row.optInt("itemCount"),
                row.optDouble("total"),
                row.optString("openedAt"),
            )
        }
    }

    fun getComanda(id: Int): ComandaDetail = parseComanda(call("GET", "api/mobile/comandas/$id", null, auth = true))

    fun openComanda(number: String, label: String): ComandaDetail {
        val body = JSONObject()
        // Blank fields are left out of the body instead of being sent as empty strings.
        if (number.isNotBlank()) body.put("displayNumber", number)
        if (label.isNotBlank()) body.put("label", label)
        return parseComanda(call("POST", "api/mobile/comandas", body, auth = true))
    }

    fun search(query: String): List<ProductHit> {
        // The query is URL-encoded so spaces and accents survive in the query string.
        val path = "api/mobile/products?q=" + URLEncoder.encode(query, "UTF-8")
        val array = call("GET", path, null, auth = true).getJSONArray("products")
        return List(array.length()) { i ->
            val row = array.getJSONObject(i)
            ProductHit(
                row.getInt("id"),
                row.optString("description"),
                row.optString("internalCode"),
                row.optDouble("salePrice"),
                row.optBoolean("soldByWeight"),
                row.optString("unit", "UN"),
                row.optInt("categoryId"),
                row.optString("categoryName"),
            )
        }
    }

    fun addItem(comandaId: Int, productId: Int, quantity: Double): ComandaDetail {
        val body = JSONObject().put("productId", productId).put("quantity", quantity)
        return parseComanda(call("POST", "api/mobile/comandas/$comandaId/items", body, auth = true))
    }

    fun setQuantity(itemId: Int, quantity: Double): ComandaDetail {
        val body = JSONObject().put("quantity", quantity)
        return parseComanda(call("POST", "api/mobile/comandas/items/$itemId/quantity", body, auth = true))
    }

    fun voidItem(itemId: Int): ComandaDetail =
        parseComanda(call("POST", "api/mobile/comandas/items/$itemId/void", JSONObject(), auth = true))

    fun cancel(id: Int) {
        // The parsed response is discarded; only a non-2xx status or a connection failure is
        // reported, as an exception.
        call("POST", "api/mobile/comandas/$id/cancel", JSONObject(), auth = true)
    }

    /** Formas de pagamento disponiveis. */
    fun paymentMethods(): List<PayMethod> {
        val array = call("GET", "api/mobile/payment-methods", null, auth = true).getJSONArray("paymentMethods")
        return List(array.length()) { i ->
            val row = array.getJSONObject(i)
            PayMethod(row.getInt("id"), row.optString("name"), row.optString("kind"))
        }
    }

    /** Fecha a comanda com a forma de pagamento e o valor informados. */
    fun checkout(comandaId: Int, methodId: Int, amount: Double): CheckoutResult {
        val body = JSONObject().put("paymentMethodId", methodId).put("amount", amount)
        val json = call("POST", "api/mobile/comandas/$comandaId/checkout", body, auth = true)
        return CheckoutResult(
            json.optString("saleNumber"),
            json.optDouble("total"),
            json.optDouble("change"),
            json.optString("message"),
        )
    }

    private fun parseComanda(json: JSONObject): ComandaDetail {
        // A missing "items" array gives an empty list; absent numeric fields become NaN through
        // optDouble, while a missing id throws.
        val itemsJson = json.optJSONArray("items")
        val items = ArrayList<ComandaItem>()
        if (itemsJson != null) {
            for (i in 0 until itemsJson.length()) {
                val row = itemsJson.getJSONObject(i)
                items += ComandaItem(
                    row.getInt("id"),
                    row.getInt("productId"),
                    row.optString("description"),
                    row.optDouble("quantity"),
                    row.optDouble("unitPrice"),
                    row.optDouble("lineTotal"),
                    row.optBoolean("soldByWeight"),
                )
            }
        }
        return ComandaDetail(
            json.getInt("id"),
            json.optString("displayNumber"),
            json.optString("label"),
            json.optDouble("total"),
            json.optDouble("discountAmount"),
            items,
        )
    }

    /** Faz a chamada. Se vier 401 numa chamada autenticada e houver senha salva, refaz o login uma vez e tenta de novo. */
    private fun call(method: String, path: String, body: JSONObject?, auth: Boolean, allowRetry: Boolean = true): JSONObject {
        // baseUrl's ApiException passes through untouched; any other failure to build or open the
        // connection becomes code 0 with the no-connection message.
        val connection = try {
            open(method, path, auth)
        } catch (e: ApiException) {
            throw e
        } catch (e: Exception) {
            throw ApiException(0, "Sem conexao com o servidor. Confira o Wi-Fi, o IP e se o Padaria esta aberto em modo servidor.")
        }
        try {
            // A GET never writes a body, even when one is passed in.
            if (body != null && method != "GET") {
                val bytes = body.toString().toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.outputStream.use { it.write(bytes) }
            }
            // Reading responseCode sends the request; read then picks the normal or error stream
            // from that status.
            val code = connection.responseCode
            val raw = read(connection, code)

            // Only authenticated calls retry, and only with a saved password; the retry passes
            // allowRetry=false, so one request triggers at most one re-login, and a failing login
            // ends the call with its own ApiException.
            if (code == 401 && auth && allowRetry && prefs.password.isNotEmpty()) {
                login()
                return call(method, path, body, auth = true, allowRetry = false)
            }
            if (code !in 200..299) throw ApiException(code, messageOf(code, raw))
            // An empty 2xx body becomes an empty object, so callers using opt* get their defaults;
            // invalid JSON falls into the catch below.
            return if (raw.isBlank()) JSONObject() else JSONObject(raw)
        } catch (e: ApiException) {
            throw e
        } catch (e: Exception) {
            // Write, read and JSON parse errors all surface as code 0 with the same no-connection
            // message.
            throw ApiException(0, "Sem conexao com o servidor. Confira o Wi-Fi, o IP e se o Padaria esta aberto em modo servidor.")
        } finally {
            // Runs on the 401 path too, after the nested retry has already produced its result.
            connection.disconnect()
        }
    }

    private fun open(method: String, path: String, auth: Boolean): HttpURLConnection {
        val connection = URL(baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        // Milliseconds: 12 s to connect, 20 s waiting for data.
        connection.connectTimeout = 12_000
        connection.readTimeout = 20_000
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        connection.setRequestProperty("X-Padaria-Key", prefs.accessKey)
        connection.setRequestProperty("X-Padaria-Terminal", "celular")
        // Without a stored token no Authorization header is sent.
        if (auth && prefs.token.isNotBlank()) {
            connection.setRequestProperty("Authorization", "Bearer ${prefs.token}")
        }
        return connection
    }

    private fun baseUrl(): String {
        // Trailing slashes are trimmed so the "/" appended below does not double up before the
        // path.
        var text = prefs.server.trim().trimEnd('/')
        if (text.isEmpty()) throw ApiException(0, "Informe o endereco do servidor.")
        // Adding a scheme makes URI read a typed "host:port" as host and port instead of as a
        // scheme with an opaque part.
        if (!text.contains("://")) text = "http://$text"
        val uri = try {
            URI(text)
        } catch (e: Exception) {
            throw ApiException(0, "Endereco do servidor invalido.")
        }
        val host = uri.host
        if (host.isNullOrBlank()) throw ApiException(0, "Endereco do servidor invalido.")
        // Only scheme, host and port are kept, so any path or query typed in the address is
        // dropped; an address without a port gets 5180.
        val port = if (uri.port == -1) 5180 else uri.port
        return "${if (uri.scheme.isNullOrBlank()) "http" else uri.scheme}://${uri.host}:$port/"
    }

    private fun read(connection: HttpURLConnection, code: Int): String {
        val stream: InputStream? = if (code in 200..299) connection.inputStream else connection.errorStream
        // errorStream can be null, and that case, like an empty body, yields "".
        return stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
    }

    private fun messageOf(code: Int, raw: String): String {
        // Prefers the "message" field of a JSON error body; a non-JSON body or a missing field
        // falls back to a generic text with the status, such as "(500)".
        val parsed = try {
            JSONObject(raw).optString("message")
        } catch (e: Exception) {
            ""
        }
        if (parsed.isNotBlank()) return parsed
        return when (code) {
            0 -> "Sem conexao com o servidor. Confira o Wi-Fi, o IP e se o Padaria esta aberto em modo servidor."
            else -> "Nao foi possivel falar com o servidor ($code)."
        }
    }
}
