/*
 * Asks for the characters of an email, with credentials.
 */
package wyvern.client.dialogs

data class ListCharactersRequest(val email: String, val credentials: Credentials)
