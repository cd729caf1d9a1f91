/*
 * Holds the client's settings in one UserProps read from client.ini and gives the rest of the
 * client access to them, along with the registered GameWindow. Setters change values in memory.
 * saveUserSettings writes them, but only after setGameWindow has registered a window, because a
 * failed save is reported through that window. The local host address is looked up when the object
 * is first used.
 */
package wyvern.client

import java.net.InetAddress
import java.util.Properties

import wyvern.common.util.UserProps

object Config {
    private var props: UserProps? = UserProps("client.ini")

    private var host: String? = null
    private var localHost: String? = null
    private var gameWindow: GameWindow? = null

    init {
        try {
            localHost = InetAddress.getLocalHost().hostAddress
        } catch (xc: Exception) {
            xc.printStackTrace()
        }
    }

    fun getSettings(): Properties = props!!.mergedSettings

    fun getClientDir() = "client/"

    fun getClientArtRoot() = "art/client/"

    /**
     * True when UserProps reports the property as set; isPropertySet below is an alias for this.
     */
    fun getBooleanProperty(name: String): Boolean = props!!.isPropertySet(name)

    fun isPropertySet(name: String): Boolean = getBooleanProperty(name)

    fun hasProperty(name: String): Boolean = props!!.hasProperty(name)

    @javax.annotation.Nullable
    fun getProperty(name: String): String? = props?.getProperty(name)

    fun getUserSettings(): Properties = props!!.cachedProps

    /**
     * Without a registered window this returns without saving anything.
     */
    fun saveUserSettings() {
        if (gameWindow == null) return
        try {
            props!!.saveUserSettings()
        } catch (xc: Exception) {
            gameWindow!!.dialogError("An error occurred while saving your settings.")
            xc.printStackTrace()
        }
    }

    /**
     * Updates the starting properties with the user properties.
     */
    fun mergeUserSettings() { props!!.mergeUserSettings() }

    fun setProperty(name: String, value: String) { props!!.setProperty(name, value) }

    fun setUserProperty(name: String, value: String) { props!!.setUserProperty(name, value) }

    fun removeUserProperty(name: String) { props!!.removeUserProperty(name) }

    fun setIntUserProperty(name: String, value: Int) { props!!.setIntUserProperty(name, value) }

    /**
     * Booleans are stored as the text true or false.
     */
    fun setBooleanUserProperty(name: String, value: Boolean) {
        val s = if (value) "true" else "false"
        props!!.setUserProperty(name, s)
    }

    fun getIntProperty(name: String): Int = props!!.getIntProperty(name)

    fun setHost(host: String) { this.host = host }

    fun isSoundEnabled(): Boolean = isPropertySet("sound")

    fun isMusicEnabled(): Boolean = isPropertySet("music")

    fun setGameWindow(gameWindow: GameWindow?) {
        this.gameWindow = gameWindow
    }

    fun getGameWindow() = gameWindow
}
