/*
 * Holds the outcome of a character-creation call: a result string and an optional message.
 */
package wyvern.client.dialogs

data class CreateCharacterReply(val result: String, val message: String?)
