/*
 * Tests the setup screen. A complete form signs in and opens the list. Blank fields and a refused
 * login keep the user on the form. A saved session skips the form entirely.
 */
package br.com.telroto.comandas

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SetupTest : ShopTest() {

    @Test
    fun signsInAndOpensTheList() {
        val list = next(signIn(), ComandaListActivity::class.java)
        waitFor { shown(list, R.id.emptyGroup) }
        assertEquals("Maria Caixa", text(list, R.id.userText))
        assertTrue(prefs.token.isNotBlank())
    }

    @Test
    fun blankFieldOrRefusedLoginKeepsTheForm() {
        // A blank form is refused on the screen with one message for all four fields.
        val blank = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        click(blank, R.id.enterButton)
        assertEquals("Preencha servidor, chave, e-mail e senha.", text(blank, R.id.errorText))

        val refused = signIn(password = "errada")
        waitFor { shown(refused, R.id.errorText) }
        assertEquals("E-mail ou senha incorretos.", text(refused, R.id.errorText))
        // After a refusal the typed password stays, the enter button works again, and no screen is
        // started.
        assertEquals("errada", text(refused, R.id.passwordInput))
        assertTrue(refused.findViewById<View>(R.id.enterButton).isEnabled)
        assertNull(shadowOf(refused).nextStartedActivity)
    }

    @Test
    fun savedSessionOpensStraightOnTheList() {
        // A saved session makes setup start the list at once and finish itself.
        session()
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        assertEquals(ComandaListActivity::class.java.name, shadowOf(setup).nextStartedActivity.component?.className)
        assertTrue(setup.isFinishing)
    }
}
