package br.com.telroto.comandas

/** Um resultado da busca: produto com categoria e unidade. */
data class ProductHit(
    val id: Int,
    val description: String,
    val code: String,
    val price: Double,
    val soldByWeight: Boolean,
    val unit: String,
    val categoryId: Int,
    val categoryName: String,
)
