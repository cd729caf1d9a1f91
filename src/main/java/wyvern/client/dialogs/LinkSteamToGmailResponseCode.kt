/*
 * Status codes of a link reply, numbered 1 to 8.
 */
package wyvern.client.dialogs

enum class LinkSteamToGmailResponseCode(val value: Int) {
    SUCCESS(1),
    GOOGLE_AUTH_ERROR(2),
    STEAM_AUTH_ERROR(3),
    STEAM_ALREADY_LINKED_SAME(4),
    STEAM_ALREADY_LINKED_OTHER(5),
    GMAIL_ALREADY_LINKED_OTHER(6),
    SERVICE_ERROR(7),
    MALFORMED_REQUEST(8);

    companion object {
        /**
         * Returns null for a number with no code, such as 0 or 9.
         */
        fun fromInt(value: Int): LinkSteamToGmailResponseCode? = entries.firstOrNull { it.value == value }
    }
}
