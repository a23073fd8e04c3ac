package br.com.telroto.comandas

/** Erro de uma chamada a API; code e o status HTTP, ou 0 sem conexao. */
class ApiException(val code: Int, message: String) : Exception(message)
