/*
 * Checks that Format parses typed money with comma or dot decimals, a currency prefix and thousand
 * separators, and returns null for text or blanks. It also checks quantity and clock formatting.
 */
package br.com.telroto.comandas

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FormatTest {

    @Test
    fun parsesTypedMoney() {
        assertEquals(5.5, Format.parseMoney("5,50")!!, 0.0)
        assertEquals(5.5, Format.parseMoney("5.50")!!, 0.0)
        assertEquals(1234.56, Format.parseMoney("R$ 1.234,56")!!, 0.0)
        assertNull(Format.parseMoney("abc"))
        assertNull(Format.parseMoney(" "))
    }

    @Test
    fun showsUnitQuantitiesWholeAndWeightsWithThreeDecimals() {
        assertEquals("2", Format.qty(2.0, false))
        // A fractional unit quantity still shows three decimals.
        assertEquals("1,500", Format.qty(1.5, false))
        assertEquals("2,000", Format.qty(2.0, true))
        assertEquals("10:05", Format.clock("2026-12-16T10:05:31"))
    }
}
