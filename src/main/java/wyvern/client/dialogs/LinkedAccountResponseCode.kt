/*
 * Link status codes 1 to 3, where fromInt returns null for any other number.
 */
package wyvern.client.dialogs

enum class LinkedAccountResponseCode(val value: Int) {
    LINKED(1),
    NOT_LINKED(2),
    AUTH_ERROR(3);

    companion object {
        fun fromInt(value: Int): LinkedAccountResponseCode? = entries.firstOrNull { it.value == value }
    }
}
