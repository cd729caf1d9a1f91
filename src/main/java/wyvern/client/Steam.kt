/*
 * Connects the game client to Steam through steamworks4j and handles crown purchases.
 * configureSteam initializes the API, registers the user, friends and utils callbacks, starts a
 * thread that pumps callbacks, and requests an auth session ticket. That ticket is hex-encoded and
 * cached in sessionTicket, and both purchases and sign-in checks depend on it. A purchase goes out
 * as a "#steam crowns" command. Steam's authorization decision arrives in onMicroTxnAuthorization,
 * which sends a finalize or cancel command and, if sending fails, stores it under CONFIG_KEY for
 * processPendingTransactions. A shutdown hook stops the loop, cancels the ticket and shuts the API
 * down.
 */
package wyvern.client

import com.codedisaster.steamworks.SteamAPI
import com.codedisaster.steamworks.SteamAPIWarningMessageHook
import com.codedisaster.steamworks.SteamApps
import com.codedisaster.steamworks.SteamAuth
import com.codedisaster.steamworks.SteamAuthTicket
import com.codedisaster.steamworks.SteamFriends
import com.codedisaster.steamworks.SteamFriendsCallback
import com.codedisaster.steamworks.SteamID
import com.codedisaster.steamworks.SteamResult
import com.codedisaster.steamworks.SteamUser
import com.codedisaster.steamworks.SteamUserCallback
import com.codedisaster.steamworks.SteamUtils
import com.codedisaster.steamworks.SteamUtilsCallback
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.SwingUtilities
import kotlin.concurrent.thread
import wyvern.client.dialogs.CrownsDialog
import wyvern.client.oauth.SignIn
import wyvern.clientlib.Util
import wyvern.rpc.client.TextStyle

object Steam {
    private const val WYVERN_APP_ID = 1541710

    const val STEAM_SANDBOX_TESTING = false

    /**
     * Set only by configureSteam, so it must run first: message, devLog and the purchase paths all
     * read gameWin, and reading a lateinit property before it is set throws.
     */
    private lateinit var gameWin: GameWindow

    /**
     * When this property is set, the Steam relaunch check is skipped, and the connection and
     * init-error messages are shown.
     */
    private val isDevBox = Config.isPropertySet("show.dev.connect")

    private val devLogging = Config.isPropertySet("dev.logging")

    /**
     * Set true after a successful init and reset to false by the callback thread once Steam stops
     * running; isSignedInToSteam checks it first.
     */
    var isSteamConfigured = false

    /**
     * Config key under which one unsent finalize or cancel command is stored between sessions.
     */
    private const val CONFIG_KEY = "txn.cmd"

    fun configureSteam(gameWindow: GameWindow) {
        gameWin = gameWindow

        // If restartAppIfNecessary reports that Steam will relaunch the game, this copy exits at
        // once.
        if (needToRestartFromSteam() && !isDevBox) {
            System.exit(0)
            return
        }

        // The order matters: getNewAuthTicket returns false while user is null, so callbacks must
        // be registered first, and the loop must be running for Steam's replies to be delivered.
        if (initSteam()) {
            isSteamConfigured = true
            registerCallbacks()
            startCallbackLoop()
            getNewAuthTicket()
            if (isDevBox) {
                message("Steam connection initialized", TextStyle.TEXT_ECHO)
            }
            val signIn = SignIn(gameWindow)
            signIn.checkForLinkedGmailAccount()
        }
    }

    /**
     * The item is stored before the ticket check, because sendPurchaseToServer reads it from
     * purchaseItem.
     */
    fun startCrownPurchase(item: CrownsDialog.CrownListItem) {
        purchaseItem = item
        if (userAuthTicket == null) {
            gameWin.message("Crown purchase failed. Are you logged into Steam?")
        } else {
            sendPurchaseToServer()
        }
    }

    fun openOverlay() {
        devLog("Attempting to activate Steam Overlay")
        friends?.activateGameOverlay(SteamFriends.OverlayDialog.Friends)
    }

    /**
     * Dev boxes never relaunch, and any exception from the library counts as "no restart needed".
     */
    private fun needToRestartFromSteam(): Boolean {
        return if (isDevBox) false else try {
            SteamAPI.restartAppIfNecessary(WYVERN_APP_ID)
        } catch (x: Exception) {
            false
        }
    }

    private fun initSteam(): Boolean {
        return try {
            SteamAPI.loadLibraries()
            // showError always returns false, so a failed init yields false and also shows the
            // message, even on non-dev machines.
            if (!SteamAPI.init())
                showError("Unable to initialize Steam API")
            else true
        } catch (x: Throwable) {
            if (isDevBox) {
                showError("Error initializing Steam: " + x.localizedMessage)
            }
            false
        }
    }

    private val ticksPerSecond = 10

    /**
     * 1000 / 10 gives a 100 ms pause between runCallbacks calls.
     */
    private val tickIntervalMillis: Long = (1000 / ticksPerSecond).toLong()

    /**
     * Shared by the shutdown hook and the callback thread, so the loop stops whichever side sees
     * the end first.
     */
    private val shuttingDown = AtomicBoolean(false)

    private fun startCallbackLoop() {
        Runtime.getRuntime().addShutdownHook(object : Thread() {
            override fun run() {
                try {
                    devLog("Running shutdown hook")
                    shuttingDown.set(true)
                    unregisterCallbacks()
                    SteamAPI.shutdown()
                } catch (x: Exception) {
                    devLog("shutdown hook: $x")
                }
            }
        })

        // The loop keeps running until Steam stops or the hook sets the flag. A normal exit also
        // clears isSteamConfigured, while an exception only sets the flag.
        thread {
            try {
                while (SteamAPI.isSteamRunning() && !shuttingDown.get()) {
                    SteamAPI.runCallbacks()
                    Thread.sleep(tickIntervalMillis)
                }
                shuttingDown.set(true)
                isSteamConfigured = false
            } catch (x: Exception) {
                shuttingDown.set(true)
            }
        }
    }

    private var userAuthTicket: SteamAuthTicket? = null
    /**
     * Direct buffer that Steam fills with the ticket bytes. getSessionTicket reads from its
     * position up to its limit.
     */
    private val userAuthTicketData = ByteBuffer.allocateDirect(256)
    /**
     * Hex form of the ticket bytes. It is cached until cancelAuthTicket clears it, so the buffer
     * is read only once per ticket.
     */
    private var sessionTicket: String? = null
    private var purchaseItem: CrownsDialog.CrownListItem? = null
    private var user: SteamUser? = null
    private val userCallback = MySteamUserCallback()
    private var friends: SteamFriends? = null
    private val friendsCallback = MySteamFriendsCallback()

    private fun registerCallbacks() {
        devLog("registering callbacks")
        user = SteamUser(userCallback)
        friends = SteamFriends(friendsCallback)
        // The utils callback exits the process when the Steam client asks for shutdown, and its
        // warning hook forwards warnings to devLog.
        val utils = SteamUtils(steamUtilsCallback)
        utils.setWarningMessageHook(clMessageHook)
        clientUtils = utils
    }

    private val clMessageHook = SteamAPIWarningMessageHook { _, msg -> if (msg != null) devLog(msg) }

    private val steamUtilsCallback = SteamUtilsCallback {
        // steam client requested shutdown
        devLog("Steam client requested shutdown.")
        System.exit(0)
    }

    private var clientUtils: SteamUtils? = null

     /**
      * cancelAuthTicket runs before user is disposed, because cancelling goes through user.
      */
     internal fun unregisterCallbacks() {
        clientUtils?.dispose()
        devLog("unregistering callbacks")
        cancelAuthTicket()
        user?.dispose()
        friends?.dispose()
    }

    private fun sendPurchaseToServer(): Boolean {
        try {
            // A null ticket shows the error and returns false without sending anything.
            val ticket = getSessionTicket()
            if (ticket == null) {
                return showError("Error: Invalid auth ticket. Try restarting the game.")
            }
            val sku = purchaseItem!!.sku
            val lang = SteamApps().currentGameLanguage
            // Fields are space-separated: the item SKU, the hex ticket, then Steam's current game
            // language.
            val cmd = "#steam crowns $sku $ticket $lang"
            message("Sending purchase details to server...")
            gameWin.clientInput!!.sendCommand(cmd)
            return true
        } catch (x: Exception) {
            return showError("An error occurred while authenticating with Steam.")
        }
    }

    /**
     * Any existing ticket is cancelled first, which also clears the cached hex string.
     * sizeRequired is passed only because the library call needs it.
     */
    private fun getNewAuthTicket(): Boolean {
        try {
            cancelAuthTicket()
            val steamUser = user ?: return false
            userAuthTicketData.clear()
            val sizeRequired = IntArray(1)
            userAuthTicket = steamUser.getAuthSessionTicket(userAuthTicketData, sizeRequired)
            return true
        } catch (x: Exception) {
            return false
        }
    }

    /**
     * Signed in means Steam is configured, a user exists, an ID-based email can be built, and a
     * session ticket can be produced.
     */
    fun isSignedInToSteam(): Boolean {
        if (!isSteamConfigured) {
            return false
        }
        val steamUser = user ?: return false
        return steamUser != null && getEmail() != null && getSessionTicket() != null
    }

    /**
     * The SteamID's string form is parsed as base 16. For example, "ff" would give 255.
     */
    fun getSteamID(): Long? {
        val s = user?.steamID?.toString() ?: return null
        return s.toLong(16)
    }

    fun getEmail(): String? {
        val steamID = getSteamID() ?: return null
        return "$steamID@steam.id"
    }

    fun getSteamName(): String? {
        return friends?.personaName
    }

    /**
     * A cached string is returned as is. Otherwise, a valid ticket, or failing that a fresh one,
     * is read from the buffer and hex-encoded. If neither exists or reading throws, the result is
     * null.
     */
    fun getSessionTicket(): String? {
        if (sessionTicket == null) {
            try {
                if (haveValidAuthTicket() || getNewAuthTicket()) {
                    val array = ByteArray(userAuthTicketData.remaining())
                    userAuthTicketData.get(array)
                    val ticket = Util.bytesToHex(array)
                    sessionTicket = ticket
                    return ticket
                }
            } catch (x: Exception) {
                return null
            }
        }
        return sessionTicket
    }

    /**
     * The fields are cleared even when no valid ticket existed or cancelling threw, so the next
     * getSessionTicket builds a new one.
     */
    private fun cancelAuthTicket() {
        if (haveValidAuthTicket()) {
            try {
                devLog("Auth ticket cancelled")
                user?.cancelAuthTicket(userAuthTicket)
            } catch (x: Exception) {
                // failures while cancelling are ignored
            }
        }
        userAuthTicket = null
        sessionTicket = null
    }

    private fun haveValidAuthTicket(): Boolean {
        return userAuthTicket?.isValid == true
    }

    class MySteamUserCallback : SteamUserCallback {
        override fun onAuthSessionTicket(authTicket: SteamAuthTicket, result: SteamResult) {
            devLog("onAuthSessionTicket: $result")
        }

        override fun onValidateAuthTicket(
            steamID: SteamID,
            response: SteamAuth.AuthSessionResponse,
            ownerSteamID: SteamID
        ) {
            devLog("onValidateAuthTicket: $response")
        }

        /**
         * On failure only the latest command is stored; the message tells the player it will be
         * retried on the next connect.
         */
        override fun onMicroTxnAuthorization(appID: Int, orderID: Long, authorized: Boolean) {
            val cmd = if (authorized)
                "#steam finalize-tx $orderID"
            else
                "#steam cancel-tx $orderID"

            devLog("onMicroTxnAuthorization: Sending command: $cmd")
            try {
                gameWin.clientInput!!.sendCommand(cmd)
            } catch (x: Exception) {
                Config.setUserProperty(CONFIG_KEY, cmd)
                gameWin.message("An error occurred while processing your transaction.\n"
                        + "The game will retry the next time you connect.")
            }
        }

        override fun onEncryptedAppTicket(result: SteamResult) {
            devLog("onEncryptedAppTicket: $result")
        }
    }

    /**
     * The stored command is removed and settings saved only after sendCommand returns, so a failed
     * send leaves it for a later try.
     */
    fun processPendingTransactions() {
        try {
            val cmd = Config.getProperty(CONFIG_KEY) ?: return
            devLog("processPendingTransactions: sending $cmd")
            gameWin.clientInput!!.sendCommand(cmd)
            Config.removeUserProperty(CONFIG_KEY)
            Config.saveUserSettings()
        } catch (x: Exception) {
            devLog("processPendingTransactions: $x")
        }
    }

    fun hasPendingTransaction(): Boolean {
        return Config.hasProperty(CONFIG_KEY)
    }

    /**
     * Returns false so callers can write "return showError(...)" as their failure result.
     */
    private fun showError(msg: String): Boolean {
        message(msg, TextStyle.TEXT_DAMAGE)
        return false
    }

    private fun message(msg: String) {
        message(msg, TextStyle.TEXT_PLAIN)
    }

    private fun message(msg: String, style: TextStyle) {
        gameWin.serverOutput?.message(msg, style)
    }

    class MySteamFriendsCallback : SteamFriendsCallback {
        override fun onSetPersonaNameResponse(success: Boolean, localSuccess: Boolean, result: SteamResult?) {
            devLog("Persona name response: success=$success, result: $result")
        }

        override fun onPersonaStateChange(steamID: SteamID?, change: SteamFriends.PersonaChange?) {
            devLog("Persona state change: $change")
        }

        /**
         * A repaint is queued on the Swing event thread when the overlay closes.
         */
        override fun onGameOverlayActivated(active: Boolean) {
            devLog("Game overlay activated: $active")
            if (!active) {
                // Repaint the game window once the overlay has closed.
                SwingUtilities.invokeLater { gameWin.repaint() }
            }
        }

        override fun onGameLobbyJoinRequested(steamIDLobby: SteamID?, steamIDFriend: SteamID?) {
            devLog("Game lobby join requested for friend: $steamIDFriend")
        }

        override fun onAvatarImageLoaded(steamID: SteamID?, image: Int, width: Int, height: Int) {
            devLog("Avatar image loaded for: $steamID")
        }

        override fun onFriendRichPresenceUpdate(steamIDFriend: SteamID?, appID: Int) {
            devLog("Friend rich presence update for friend: $steamIDFriend")
        }

        override fun onGameRichPresenceJoinRequested(steamIDFriend: SteamID?, connect: String?) {
            devLog("Game rich presence join request for friend: $steamIDFriend")
        }

        override fun onGameServerChangeRequested(server: String?, password: String?) {
            devLog("Game server change requested for server: $server")
        }

    }

    /**
     * Prefixes messages with "STEAM:" and shows them only when the dev.logging property is set.
     */
    internal fun devLog(msg: String) {
        if (devLogging) {
            gameWin.serverOutput?.message("STEAM: $msg", TextStyle.TEXT_ECHO)
        }
    }
}
