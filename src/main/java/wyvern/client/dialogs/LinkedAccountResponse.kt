/*
 * Reply with a LinkedAccountResponseCode value and the linked email, if any.
 */
package wyvern.client.dialogs

data class LinkedAccountResponse(val statusCode: Int, val linkedEmail: String?)
