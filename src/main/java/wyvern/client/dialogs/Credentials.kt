package wyvern.client.dialogs

// Represents the user's "credentials" with a remote service: which provider was picked and what OAuth
// token was provided by that service.
data class Credentials(val provider: String, val oauthToken: String)
