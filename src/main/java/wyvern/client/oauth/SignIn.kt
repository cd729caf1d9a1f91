/*
 * Chooses the sign-in credentials used for API calls. A Steam session ticket, cached once in the
 * companion object, is preferred; otherwise a Google token is fetched anew on each call. It also
 * tracks, in shared volatile companion state, whether the Steam account is linked to a Gmail
 * address on the API service. haveLinkedGmail moves from NotChecked through Checking to a final
 * state. accountStatus combines all this into one snapshot. Constructing SignIn fetches
 * credentials at once, which fills the Steam cache when Steam is signed in.
 */
package wyvern.client.oauth

import com.google.gson.Gson

import javax.swing.JOptionPane

import kong.unirest.Unirest

import wyvern.client.GameWindow
import wyvern.client.Steam
import wyvern.client.dialogs.API_SERVICE_URL
import wyvern.client.dialogs.Credentials
import wyvern.client.dialogs.LinkedAccountRequest
import wyvern.client.dialogs.LinkedAccountResponse
import wyvern.client.dialogs.LinkedAccountResponseCode
import wyvern.client.dialogs.WOptionPane

class SignIn(val gameWin: GameWindow) {
    companion object {
        /**
         * Set only on a LINKED reply; reCheckForLinkedGmail does not clear it, so a later
         * NotLinked result leaves the earlier address in place.
         */
        @Volatile var linkedGmailAccount: String? = null
        @Volatile var haveLinkedGmail: LinkCheckedState = LinkCheckedState.NotChecked
        /**
         * Shared by every instance and kept for the life of the process once set.
         */
        private var cachedSteamCredentials: SignInCredentials? = null // this is for efficient re-use of steam credentials.
    }

    enum class LinkCheckedState {
        NotChecked,
        Checking,
        Linked,
        NotLinked,
        Skipped,
        Error
    }

    data class SignInCredentials(val provider: String, val email: String, val authToken: String)

    init {
        this.getCredentials()
    }

    /**
     * get credentials for this user, or null if credentials were unobtainable
     */
    fun getCredentials(): SignInCredentials? {
        // Steam is queried only while nothing is cached. The !! means a signed-in Steam session
        // must supply both email and ticket, or this throws.
        if(cachedSteamCredentials == null && Steam.isSignedInToSteam()) {
            val email = Steam.getEmail()!!
            val sessionTicket = Steam.getSessionTicket()!!
            cachedSteamCredentials = SignInCredentials("STEAM", email, sessionTicket)
        }
        return getCachedCredentials()
    }

    /**
     * Get cached steam credentials. If there are none, we use google credentials instead.
     */
    private fun getCachedCredentials(): SignInCredentials? {
        return cachedSteamCredentials ?: getGoogleCredentials()
    }

    /**
     * Builds a new SignInWithGoogle on each call and passes its idToken as the auth token.
     */
    fun getGoogleCredentials(): SignInCredentials? {
        val google = SignInWithGoogle(gameWin)
        val creds = google.getSignInCredentials()
        if(creds != null) {
            return SignInCredentials("GOOGLE", creds.email, creds.idToken)
        }
        return null
    }

    fun haveCredentials(): Boolean {
        return getCredentials() != null
    }

    fun isSignedInToGoogle(): Boolean {
        return SignInWithGoogle(gameWin).isSignedIn
    }

    /**
     * Reflects only the cache, so it is false until getCredentials has stored Steam credentials.
     */
    fun isSignedInToSteam() = (cachedSteamCredentials != null)

    fun getSteamCredentials() = cachedSteamCredentials

    fun promptForCredentials() {
        // When Steam is configured but gave no credentials, the player is told to restart Steam
        // instead of being offered Google sign-in.
        if(Steam.isSteamConfigured) {
            promptToRestartSteam()
        } else {
            // let's sign in with google
            gameWin.showGoogleSignInUI()
        }
    }

    private fun promptToRestartSteam() {
        WOptionPane.showMessageDialog(gameWin, "<html>We were unable to get your Steam account info.<br>\n" +
                "Please try restarting Steam, and try again.", "Steam Error", JOptionPane.OK_OPTION)
    }

    /**
     * reset the linked account state and check again
     */
    fun reCheckForLinkedGmail() {
        haveLinkedGmail = LinkCheckedState.NotChecked
        checkForLinkedGmailAccount()
    }

    /**
     * check the API server to see if we have a linked gmail account associated with this user
     */
    fun checkForLinkedGmailAccount() {
        // Any state other than NotChecked, Checking included, makes this return at once; only
        // reCheckForLinkedGmail resets it for another request.
        if(haveLinkedGmail != LinkCheckedState.NotChecked) {
            return
        }

        haveLinkedGmail = LinkCheckedState.Checking

        // Fills the Steam cache if possible; with no Steam session this may fetch Google
        // credentials, which are then unused.
        getCredentials()
        val steamCreds = cachedSteamCredentials
        if(steamCreds == null || !isSignedInToSteam()) {
            // we aren't signed in, let's not bother
            haveLinkedGmail = LinkCheckedState.Skipped
        } else {
            try {
                // The request carries the Steam ID plus the cached session ticket as the proof of
                // identity.
                val request = LinkedAccountRequest(Steam.getSteamID().toString(), Credentials(steamCreds.provider, steamCreds.authToken))
                val response = Unirest.post(API_SERVICE_URL + "/getLinkedAccount")
                    .header("content-type", "application/json")
                    .body(request)
                    .asJson()
                val json = response.body.`object`
                val reply = Gson().fromJson(json.toString(), LinkedAccountResponse::class.java)

                val code = LinkedAccountResponseCode.fromInt(reply.statusCode)
                when (code) {
                    LinkedAccountResponseCode.LINKED -> {
                        linkedGmailAccount = reply.linkedEmail
                        haveLinkedGmail = LinkCheckedState.Linked
                    }
                    LinkedAccountResponseCode.NOT_LINKED -> {
                        haveLinkedGmail = LinkCheckedState.NotLinked
                    }
                    LinkedAccountResponseCode.AUTH_ERROR -> {
                        gameWin.messageWarning("Error authenticating with Steam - try restarting?")
                        haveLinkedGmail = LinkCheckedState.Error
                    }
                    else -> {
                        gameWin.messageWarning("Error contacting API service - try restarting?")
                        haveLinkedGmail = LinkCheckedState.Error
                    }
                }
            } catch(x: Exception) {
                // Network, JSON or mapping failures all end in the Error state, so only a re-check
                // retries.
                gameWin.messageWarning("Error contacting API service - try restarting?")
                haveLinkedGmail = LinkCheckedState.Error
                x.printStackTrace()
            }
        }
    }

    /**
     * Each read fetches Google credentials again. With linked "a@x" and signed-in "b@x" the match
     * flag is false and the mismatch flag true. With nothing signed in to Google but a linked
     * address, the mismatch flag is also true.
     */
    val accountStatus: AccountStatus get() {
        val linkedGmail = SignIn.linkedGmailAccount
        val googleCredentials = this.getGoogleCredentials()
        val signedInGmail = googleCredentials?.email
        return AccountStatus(
            this.isSignedInToSteam(),
            this.isSignedInToGoogle(),
            linkedGmail,
            signedInGmail,
            Steam.getSteamName(),
            (linkedGmail != null) && (linkedGmail == signedInGmail),
            linkedGmail != null && linkedGmail != signedInGmail,
            linkedGmail == null,
            linkedGmail != null
        )
    }
}
