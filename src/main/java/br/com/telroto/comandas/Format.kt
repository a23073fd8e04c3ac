/*
 * Formats money, quantities and times as pt-BR text and parses typed money back; one currency
 * formatter is created once and shared by every money call.
 */
package br.com.telroto.comandas

import java.text.NumberFormat
import java.util.Locale

object Format {
    private val money: NumberFormat = NumberFormat.getCurrencyInstance(Locale("pt", "BR"))

    fun money(value: Double): String = money.format(value)

    /**
     * Whole counts of items not sold by weight print without decimals (2.0 gives "2"); anything
     * else prints three places, so 2.5 gives "2,500".
     */
    fun qty(value: Double, weight: Boolean): String =
        if (!weight && value == value.toLong().toDouble()) value.toLong().toString()
        else String.format(Locale("pt", "BR"), "%.3f", value)

    fun clock(iso: String): String {
        val t = iso.indexOf('T')
        // Takes the five characters after 'T', so "...T14:35:00" gives "14:35"; no 'T' or too few
        // characters after it gives "".
        return if (t >= 0 && iso.length >= t + 6) iso.substring(t + 1, t + 6) else ""
    }

    /** Valor sem "R$", com duas casas decimais. */
    fun plain(value: Double): String = String.format(Locale("pt", "BR"), "%.2f", value)

    /** Interpreta um valor digitado ("5,50" ou "5.50"); null se nao for numero. */
    fun parseMoney(text: String): Double? {
        val clean = text.trim().replace("R$", "").replace(" ", "")
        if (clean.isEmpty()) return null
        // With a comma present, dots are thousands separators: "1.234,50" becomes "1234.50";
        // without a comma, "5.50" is parsed as is.
        val normalized = if (clean.contains(',')) clean.replace(".", "").replace(',', '.') else clean
        return normalized.toDoubleOrNull()
    }
}
