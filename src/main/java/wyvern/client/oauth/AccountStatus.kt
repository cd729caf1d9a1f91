/*
 * Holds an immutable snapshot of Steam and Google sign-in state, the linked and signed-in Gmail
 * values, and flags about the linked account.
 */
package wyvern.client.oauth

data class AccountStatus(
    val isSignedIntoSteam: Boolean,
    val isSignedIntoGoogle: Boolean,
    val linkedGmail: String?,
    val signedInGmail: String?,
    val steamName: String?,
    val signedIntoLinkedGmail: Boolean, 
    val signedIntoWrongGmail: Boolean, 
    val noLinkedAccount: Boolean, 
    val haveLinkedAccount: Boolean, 
)
