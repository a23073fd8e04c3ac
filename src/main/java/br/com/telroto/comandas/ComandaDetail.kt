/*
 * One comanda's full state: identity, totals, discount and item lines.
 */
package br.com.telroto.comandas

data class ComandaDetail(
    val id: Int,
    val number: String,
    val label: String,
    val total: Double,
    val discount: Double,
    val items: List<ComandaItem>,
)
