package br.com.telroto.comandas

import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ListTest : ShopTest() {

    @Test
    fun showsTheOpenComandasAndReloads() {
        val api = session()
        val list = listScreen()
        // A fresh server has no comandas, so the empty group shows first.
        waitFor { shown(list, R.id.emptyGroup) }

        val id = api.openComanda("7", "Mesa 7").id
        // Three pães de queijo at 4.50 make one line totalling 13.50.
        api.addItem(id, 2, 3.0)
        // Changes made on the server appear only after a reload.
        click(list, R.id.refresh)
        waitFor { rows(list, R.id.list).size == 1 }
        val row = rows(list, R.id.list)[0]
        assertEquals("7", text(row, R.id.numberText))
        assertEquals("Mesa 7", text(row, R.id.labelText))
        assertEquals(list.getString(R.string.items_count, 1, Format.clock(api.listComandas()[0].openedAt)), text(row, R.id.metaText))
        assertEquals(Format.money(13.5), text(row, R.id.totalText))
        assertFalse(shown(list, R.id.emptyGroup))
    }

    @Test
    fun opensANewComandaOrShowsTheServersRefusal() {
        session()
        val list = listScreen()
        waitFor { shown(list, R.id.emptyGroup) }
        click(list, R.id.newButton)
        dialog().findViewById<TextInputEditText>(R.id.labelInput)!!.setText("Balcão")
        confirm()
        val detail = next(list, ComandaDetailActivity::class.java)
        // A blank number gets "1", and the header joins the number and label with two spaces.
        waitFor { text(detail, R.id.numberText) == "1  Balcão" }

        click(list, R.id.newButton)
        dialog().findViewById<TextInputEditText>(R.id.numberInput)!!.setText("1")
        confirm()
        waitFor { shown(list, R.id.errorText) }
        // The server's refusal text reaches the list's error view as sent.
        assertEquals("A comanda 1 ja esta aberta.", text(list, R.id.errorText))
    }

    @Test
    fun opensAnExistingComanda() {
        session().openComanda("12", "")
        assertEquals("12", text(detailOf("12"), R.id.numberText))
    }

    @Test
    fun signsOutKeepingServerKeyAndEmail() {
        session()
        val list = listScreen()
        click(list, R.id.logoutButton)
        val setup = next(list, SetupActivity::class.java)
        // The token is emptied and the password field is blank, while the server, key and e-mail
        // are kept.
        assertEquals("", prefs.token)
        assertEquals("127.0.0.1:$port", text(setup, R.id.serverInput))
        assertEquals("padaria-teste", text(setup, R.id.keyInput))
        assertEquals("caixa@padaria.local", text(setup, R.id.emailInput))
        assertEquals("", text(setup, R.id.passwordInput))
    }
}
