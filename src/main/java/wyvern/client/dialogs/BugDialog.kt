/*
 * Configures the base command dialog for bug reports, supplying its size, labels and empty-input
 * messages, and sends the typed text as a bug command.
 */
package wyvern.client.dialogs

import java.awt.Dimension
import wyvern.client.GameWindow

/**
 * Dialog for sending bug reports to the server.
 */
class BugDialog(gameWindow: GameWindow) : CommandDialog(gameWindow) {

    override val dialogSize: Dimension
        get() = Dimension(300, 400)

    override val dialogTitle: String
        get() = "Submit a Bug Report"

    override val instructions: String
        get() = "Enter your bug report:"

    override val emptyFieldMessages: Pair<String, String>
        get() = Pair("You didn't type anything in the report field.", "Bug Report Not Sent")

    override fun sendCommandToServer(text: String) {
        // Prefixes the text with "bug " before the base send, so typing "map freezes" sends "bug
        // map freezes".
        super.sendCommandToServer("bug $text")
    }
}
