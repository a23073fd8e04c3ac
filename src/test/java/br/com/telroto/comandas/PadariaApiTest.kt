/*
 * Checks how PadariaApi reads the server address, how it recovers from an expired token, and which
 * messages and codes its ApiException carries when the server fails or cannot be reached.
 */
package br.com.telroto.comandas

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PadariaApiTest : ShopTest() {

    private fun failure(block: () -> Unit) = assertThrows(ApiException::class.java) { block() }

    @Test
    fun addressTakesSchemeAndDefaultPort() {
        val api = session()
        // A scheme and a trailing slash are accepted around host and port.
        prefs.server = "http://127.0.0.1:$port/"
        api.login()
        // A blank address and one with spaces are refused with their own messages.
        prefs.server = " "
        assertEquals("Informe o endereco do servidor.", failure { api.login() }.message)
        prefs.server = "servidor da loja"
        assertEquals("Endereco do servidor invalido.", failure { api.login() }.message)

        val standard = standIn()
        standard.start("127.0.0.1", 5180)
        try {
            prefs.server = "127.0.0.1"
            api.login()
        } finally {
            standard.stop()
        }
    }

    @Test
    fun logsInAgainOnceAfterA401() {
        val api = session()
        prefs.token = "vencido"
        // An expired token is replaced by logging in again with the saved password.
        api.listComandas()
        assertNotEquals("vencido", prefs.token)

        prefs.token = "vencido"
        // With no password, logging in again fails and the 401 comes out with the session-expired
        // message.
        prefs.password = ""
        val refused = failure { api.listComandas() }
        assertEquals(401, refused.code)
        assertEquals("Sessao expirada. Entre novamente.", refused.message)
    }

    @Test
    fun fixedMessagesWhenTheServerSaysNothing() {
        val api = session()
        val silent = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A 500 with an empty body gives the fixed message that carries the status.
        silent.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        silent.start()
        prefs.server = "127.0.0.1:${silent.address.port}"
        assertEquals("Nao foi possivel falar com o servidor (500).", failure { api.listComandas() }.message)
        silent.stop(0)

        // With nothing listening, the code is 0 and the offline message is given.
        val offline = failure { api.listComandas() }
        assertEquals(0, offline.code)
        assertEquals("Sem conexao com o servidor. Confira o Wi-Fi, o IP e se o Padaria esta aberto em modo servidor.", offline.message)
    }
}
