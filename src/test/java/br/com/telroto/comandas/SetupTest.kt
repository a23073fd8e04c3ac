package br.com.telroto.comandas

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SetupTest : ShopTest() {

    @Test
    fun signsInAndOpensTheList() {
        val list = next(signIn(), ComandaListActivity::class.java)
        waitFor { shown(list, R.id.emptyGroup) }
        assertEquals("Maria Caixa", text(list, R.id.userText))
        assertTrue(prefs.token.isNotBlank())
    }
}
