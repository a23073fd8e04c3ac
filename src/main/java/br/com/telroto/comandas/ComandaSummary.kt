/*
 * Immutable list row for one comanda, filled from the server's listing.
 */
package br.com.telroto.comandas

data class ComandaSummary(
    val id: Int,
    val number: String,
    val label: String,
    val itemCount: Int,
    val total: Double,
    val openedAt: String,
)
