/*
 * Holds a finished sale's number, total, change due and message.
 */
package br.com.telroto.comandas

data class CheckoutResult(
    val saleNumber: String,
    val total: Double,
    val change: Double,
    val message: String,
)
