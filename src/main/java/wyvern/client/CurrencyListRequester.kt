package wyvern.client

import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

/**
 * Asks the server for the currency list when clicked.
 */
class CurrencyListRequester internal constructor() : MouseAdapter() {
    override fun mousePressed(e: MouseEvent) {
        // Nothing is sent while disconnected, so a click then does nothing.
        if (Client.connected) {
            Client.gameWindow?.clientInput?.sendCommand("currencies")
        }
    }
}
