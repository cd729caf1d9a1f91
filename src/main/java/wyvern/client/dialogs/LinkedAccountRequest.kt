/*
 * Asks about a Steam id's linked account, with its credentials.
 */
package wyvern.client.dialogs

data class LinkedAccountRequest(val steamId: String, val credentials: Credentials)
