/*
 * Immutable value holding a payment method's id, name and kind.
 */
package br.com.telroto.comandas

data class PayMethod(val id: Int, val name: String, val kind: String)
