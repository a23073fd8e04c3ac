/*
 * One line of a comanda: product, quantity, prices and weight flag.
 */
package br.com.telroto.comandas

data class ComandaItem(
    val id: Int,
    val productId: Int,
    val description: String,
    val quantity: Double,
    val unitPrice: Double,
    val lineTotal: Double,
    val soldByWeight: Boolean,
)
