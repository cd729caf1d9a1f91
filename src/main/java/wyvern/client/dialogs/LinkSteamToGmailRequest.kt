/*
 * Request to link a Steam id to an email, with credentials for each.
 */
package wyvern.client.dialogs

data class LinkSteamToGmailRequest(val steamId: String,
                                   val steamCredentials: Credentials,
                                   val email: String,
                                   val googleCredentials: Credentials)
