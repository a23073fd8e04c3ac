/*
 * Stand-in for the shop's desktop system in server mode: a small working replacement for its JSON API
 * under api/mobile/, with only the calls that PadariaApi makes, keeping comandas and sales in memory.
 * Its access key, users, products and payment methods come from a data file (stubs/padaria.json).
 */
package br.com.telroto.comandas.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.roundToLong
import org.json.JSONArray
import org.json.JSONObject

class PadariaServer(private val data: JSONObject) {

    private class Line(val id: Int, val product: JSONObject, var quantity: Double) {
        val unitCents = cents(product.getDouble("salePrice"))
        val totalCents get() = (quantity * unitCents).roundToLong()
    }

    private class Comanda(val id: Int, val number: String, val label: String) {
        val openedAt = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()
        val lines = mutableListOf<Line>()
        var open = true
        val totalCents get() = lines.sumOf { it.totalCents }
    }

    private class Refused(val status: Int, message: String) : Exception(message)

    private val tokens = mutableSetOf<String>()
    private val comandas = mutableListOf<Comanda>()
    private var lastLineId = 0
    private var lastSale = 0
    private lateinit var server: HttpServer

    /** Starts listening; answers the port taken (a free one when port is 0). */
    fun start(host: String, port: Int): Int {
        server = HttpServer.create(InetSocketAddress(host, port), 0)
        server.createContext("/api/mobile/") { handle(it) }
        server.start()
        return server.address.port
    }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val (status, answer) = try {
            200 to route(exchange)
        } catch (e: Refused) {
            e.status to JSONObject().put("success", false).put("message", e.message)
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JSONObject {
        if (exchange.requestHeaders.getFirst("X-Padaria-Key") != data.getString("accessKey")) {
            throw Refused(403, "Chave de acesso invalida.")
        }
        val parts = exchange.requestURI.path.removePrefix("/api/mobile/").trimEnd('/').split('/')
        val text = exchange.requestBody.bufferedReader(Charsets.UTF_8).readText()
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val route = exchange.requestMethod + " " + parts.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        if (route == "POST login") return login(body)

        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("Bearer ")
        if (token !in tokens) throw Refused(401, "Sessao expirada. Entre novamente.")
        val id = parts.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        return when (route) {
            "GET products" -> products(URLDecoder.decode(exchange.requestURI.rawQuery.orEmpty().removePrefix("q="), "UTF-8"))
            "GET payment-methods" -> JSONObject().put("paymentMethods", data.getJSONArray("paymentMethods"))
            "GET comandas" -> JSONObject().put("comandas", JSONArray(comandas.filter { it.open }.map(::summary)))
            "POST comandas" -> detail(open(body.optString("displayNumber"), body.optString("label")))
            "GET comandas/#" -> detail(comanda(id))
            "POST comandas/#/items" -> detail(add(comanda(id), body.getInt("productId"), body.getDouble("quantity")))
            "POST comandas/items/#/quantity" -> {
                val quantity = body.getDouble("quantity")
                if (quantity <= 0) throw Refused(400, "Quantidade invalida.")
                val (comanda, line) = line(id)
                line.quantity = quantity
                detail(comanda)
            }
            "POST comandas/items/#/void" -> line(id).let { (comanda, line) -> comanda.lines -= line; detail(comanda) }
            "POST comandas/#/cancel" -> { comanda(id).open = false; JSONObject().put("success", true) }
            "POST comandas/#/checkout" -> checkout(comanda(id), body.getInt("paymentMethodId"), body.getDouble("amount"))
            else -> throw Refused(404, "Recurso nao encontrado.")
        }
    }

    private fun login(body: JSONObject): JSONObject {
        val user = objects("users").firstOrNull {
            it.getString("email") == body.optString("email") && it.getString("password") == body.optString("password")
        } ?: throw Refused(401, "E-mail ou senha incorretos.")
        val token = UUID.randomUUID().toString()
        tokens += token
        return JSONObject().put("success", true).put("token", token).put("name", user.getString("name"))
    }

    /** The data file's list under [name]: users, products or paymentMethods. */
    private fun objects(name: String): List<JSONObject> {
        val array = data.getJSONArray(name)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun products(query: String) = JSONObject().put("products", JSONArray(objects("products").filter {
        it.getString("description").contains(query, ignoreCase = true) ||
            it.getString("internalCode").contains(query, ignoreCase = true)
    }))

    private fun open(number: String, label: String): Comanda {
        val taken = comandas.filter { it.open }.map { it.number }
        val chosen = number.ifBlank { generateSequence(1) { it + 1 }.map { it.toString() }.first { it !in taken } }
        if (chosen in taken) throw Refused(409, "A comanda $chosen ja esta aberta.")
        return Comanda(comandas.size + 1, chosen, label).also { comandas += it }
    }

    private fun comanda(id: Int): Comanda =
        comandas.firstOrNull { it.id == id && it.open } ?: throw Refused(404, "Comanda nao encontrada ou ja fechada.")

    private fun line(itemId: Int): Pair<Comanda, Line> = comandas.filter { it.open }
        .firstNotNullOfOrNull { c -> c.lines.firstOrNull { it.id == itemId }?.let { c to it } }
        ?: throw Refused(404, "Item nao encontrado.")

    private fun add(comanda: Comanda, productId: Int, quantity: Double): Comanda {
        if (quantity <= 0) throw Refused(400, "Quantidade invalida.")
        val product = objects("products").firstOrNull { it.getInt("id") == productId } ?: throw Refused(404, "Produto nao encontrado.")
        val line = comanda.lines.firstOrNull { it.product.getInt("id") == productId }
        if (line != null) line.quantity += quantity else comanda.lines += Line(++lastLineId, product, quantity)
        return comanda
    }

    private fun checkout(comanda: Comanda, methodId: Int, amount: Double): JSONObject {
        if (comanda.lines.isEmpty()) throw Refused(400, "A comanda nao tem itens.")
        val method = objects("paymentMethods").firstOrNull { it.getInt("id") == methodId }
            ?: throw Refused(400, "Forma de pagamento invalida.")
        val total = comanda.totalCents
        val cash = method.getString("kind") == "Cash"
        if (cash && cents(amount) < total) throw Refused(400, "Valor recebido menor que o total.")
        comanda.open = false
        val sale = ++lastSale
        return JSONObject().put("saleNumber", sale.toString()).put("total", total / 100.0)
            .put("change", if (cash) (cents(amount) - total) / 100.0 else 0.0)
            .put("message", "Venda $sale registrada.")
    }

    private fun summary(c: Comanda) = JSONObject().put("id", c.id).put("displayNumber", c.number).put("label", c.label)
        .put("itemCount", c.lines.size).put("total", c.totalCents / 100.0).put("openedAt", c.openedAt)

    private fun detail(c: Comanda) = JSONObject().put("id", c.id).put("displayNumber", c.number).put("label", c.label)
        .put("total", c.totalCents / 100.0).put("discountAmount", 0.0)
        .put("items", JSONArray(c.lines.map {
            JSONObject().put("id", it.id).put("productId", it.product.getInt("id"))
                .put("description", it.product.getString("description")).put("quantity", it.quantity)
                .put("unitPrice", it.unitCents / 100.0).put("lineTotal", it.totalCents / 100.0)
                .put("soldByWeight", it.product.optBoolean("soldByWeight"))
        }))
}

private fun cents(value: Double) = (value * 100).roundToLong()

/** Arguments: port (5180) and data file (stubs/padaria.json). Listens on every address of this machine. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 5180
    val file = File(args.getOrNull(1) ?: "stubs/padaria.json")
    PadariaServer(JSONObject(file.readText())).start("0.0.0.0", port)
    println("Servidor de teste do Padaria na porta $port, com os dados de $file")
}
