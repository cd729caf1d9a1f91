/*
 * Reply to a link request, whose statusCode holds a LinkSteamToGmailResponseCode value.
 */
package wyvern.client.dialogs

data class LinkSteamToGmailResponse(val statusCode: Int)
