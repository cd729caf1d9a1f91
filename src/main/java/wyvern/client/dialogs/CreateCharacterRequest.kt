/*
 * Carries the fields for creating a character, together with its Credentials, as one immutable
 * data value.
 */
package wyvern.client.dialogs

data class CreateCharacterRequest(val name: String,
                                  val email: String,
                                  val race: String,
                                  val image: String,
                                  val sex: String,
                                  val credentials: Credentials)
