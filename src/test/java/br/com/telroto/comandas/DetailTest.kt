package br.com.telroto.comandas

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class DetailTest : ShopTest() {

    private fun names(detail: ComandaDetailActivity) = rows(detail, R.id.products).map { text(it, R.id.nameText) }

    private fun quantity(value: String) {
        dialog().findViewById<TextInputEditText>(R.id.quantityInput)!!.setText(value)
        confirm()
    }

    /**
     * Compares formatted text, so the screen's money format must match Format.money.
     */
    private fun totalIs(detail: ComandaDetailActivity, value: Double) = waitFor { text(detail, R.id.totalText) == Format.money(value) }

    @Test
    fun browsesTheCatalogByCategoryAndSearch() {
        val detail = detailOf(session().openComanda("", "").number)
        val chips = detail.findViewById<FlexboxLayout>(R.id.categories)
        // The all-categories chip comes first, then the categories in alphabetical order.
        assertEquals(listOf("TODAS", "BEBIDAS", "CONFEITARIA", "FRIOS", "PADARIA"), List(chips.childCount) { (chips.getChildAt(it) as TextView).text.toString() })
        chips.getChildAt(1).performClick()
        assertEquals(listOf("CAFÉ EXPRESSO", "SUCO DE LARANJA"), names(detail))
        type(detail, R.id.searchInput, "suco")
        assertEquals(listOf("SUCO DE LARANJA"), names(detail))
        // The search keeps the chosen category, so "queijo" finds nothing among drinks until the
        // all chip is tapped.
        type(detail, R.id.searchInput, "queijo")
        assertTrue(shown(detail, R.id.emptyProducts))
        chips.getChildAt(0).performClick()
        assertEquals(listOf("PÃO DE QUEIJO", "QUEIJO MINAS"), names(detail))
    }

    @Test
    fun addsUnitAndWeightProducts() {
        val detail = detailOf(session().openComanda("", "").number)
        row(detail, R.id.products, "PÃO DE QUEIJO").performClick()
        totalIs(detail, 4.5)
        row(detail, R.id.products, "PÃO FRANCÊS").performClick()
        // Text that is not a number is refused with the screen's error text.
        quantity("abc")
        assertEquals("Quantidade invalida.", text(detail, R.id.errorText))
        row(detail, R.id.products, "PÃO FRANCÊS").performClick()
        quantity("0,5")
        totalIs(detail, 4.5 + 8.45)
        click(detail, R.id.tabItems)
        // The items tab shows weights with three decimals.
        assertEquals("0,500", text(row(detail, R.id.items, "Pão francês"), R.id.qtyText))
    }

    @Test
    fun dropsTapsWhileARequestRuns() {
        val detail = detailOf(session().openComanda("", "").number)
        val product = row(detail, R.id.products, "CAFÉ EXPRESSO")
        product.performClick()
        // The second tap lands while the first request runs and is dropped, so the total is 5.50,
        // not 11.00.
        product.performClick()
        totalIs(detail, 5.5)
        // Gives a wrongly sent second request time to reach the server before the server's own
        // total is checked.
        Thread.sleep(200)
        assertEquals(5.5, PadariaApi(prefs).listComandas()[0].total, 0.0)
    }

    @Test
    fun changesAndRemovesLines() {
        val api = session()
        val comanda = api.openComanda("", "")
        api.addItem(comanda.id, 2, 1.0)
        api.addItem(comanda.id, 1, 0.5)
        val detail = detailOf(comanda.number)
        click(detail, R.id.tabItems)
        // Plus on a unit line adds one: 2 × 4.50 + 8.45.
        row(detail, R.id.items, "Pão de queijo").findViewById<View>(R.id.plusButton).performClick()
        totalIs(detail, 9.0 + 8.45)
        row(detail, R.id.items, "Pão de queijo").findViewById<View>(R.id.minusButton).performClick()
        totalIs(detail, 4.5 + 8.45)
        // Minus at quantity one asks to remove the line; confirming leaves only the bread.
        row(detail, R.id.items, "Pão de queijo").findViewById<View>(R.id.minusButton).performClick()
        confirm()
        totalIs(detail, 8.45)
        // On a weighed line, minus asks for a new quantity instead: 0,25 × 16.90 = 4.225, shown as
        // 4.23.
        row(detail, R.id.items, "Pão francês").findViewById<View>(R.id.minusButton).performClick()
        quantity("0,25")
        totalIs(detail, 4.23)
        row(detail, R.id.items, "Pão francês").findViewById<View>(R.id.removeButton).performClick()
        confirm()
        waitFor { shown(detail, R.id.emptyItems) }
        assertTrue(api.getComanda(comanda.id).items.isEmpty())
    }

    @Test
    fun cancelsTheComanda() {
        val detail = detailOf(session().openComanda("", "").number)
        // Cancelling asks for confirmation, then the screen closes and the server lists no open
        // comanda.
        click(detail, R.id.cancelButton)
        confirm()
        waitFor { detail.isFinishing }
        assertTrue(PadariaApi(prefs).listComandas().isEmpty())
    }

    @Test
    fun closesTheSaleInCashWithChange() {
        val detail = detailOf(session().openComanda("", "").number)
        click(detail, R.id.payButton)
        assertEquals(detail.getString(R.string.pay_need_items), text(detail, R.id.errorText))
        row(detail, R.id.products, "PÃO DE QUEIJO").performClick()
        totalIs(detail, 4.5)

        click(detail, R.id.payButton)
        // The payment dialog appears only after its methods arrive from the background, hence the
        // wait.
        waitFor { ShadowDialog.getLatestDialog() != null }
        val pay = dialog()
        confirm()
        assertEquals(detail.getString(R.string.pay_need_method), text(pay.window!!.decorView, R.id.payError))
        pay.findViewById<LinearLayout>(R.id.payMethods)!!.getChildAt(0).performClick()
        pay.findViewById<TextInputEditText>(R.id.receivedInput)!!.setText("4,00")
        // 4,00 is under the 4.50 total, so the dialog stays open with the short-payment error.
        confirm()
        assertEquals(detail.getString(R.string.pay_short), text(pay.window!!.decorView, R.id.payError))
        pay.findViewById<TextInputEditText>(R.id.receivedInput)!!.setText("10")
        // The change updates while the amount is typed, before confirming: 10.00 − 4.50 = 5.50.
        assertEquals(detail.getString(R.string.change_label, Format.money(5.5)), text(pay.window!!.decorView, R.id.changeText))
        confirm()

        // A new dialog reports the change, and confirming it closes the screen.
        waitFor { dialog() != pay }
        assertEquals(detail.getString(R.string.pay_done_change, Format.money(5.5)), text(dialog().window!!.decorView, android.R.id.message))
        confirm()
        assertTrue(detail.isFinishing)
        assertTrue(PadariaApi(prefs).listComandas().isEmpty())
    }

    @Test
    fun backReturnsToTheList() {
        val detail = detailOf(session().openComanda("", "").number)
        click(detail, R.id.backButton)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun closesWhenTheComandaIsGone() {
        val api = session()
        val comanda = api.openComanda("", "")
        val detail = detailOf(comanda.number)
        // The comanda is cancelled while its screen is open, so the next add fails and the screen
        // closes itself.
        api.cancel(comanda.id)
        row(detail, R.id.products, "PÃO DE QUEIJO").performClick()
        waitFor { detail.isFinishing }
    }
}
