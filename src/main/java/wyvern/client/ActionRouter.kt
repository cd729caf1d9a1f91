/*
 * Maps each menu action command to a game window call or to creating a dialog from the game
 * window.
 */
package wyvern.client

import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import wyvern.client.dialogs.AboutDialog
import wyvern.client.dialogs.BugDialog
import wyvern.client.dialogs.CommandDialog
import wyvern.client.dialogs.CrownsDialog
import wyvern.client.dialogs.Settings

/**
 * Carries out the game window's menu actions, by action command.
 */
class ActionRouter(private val gameWin: GameWindow) : ActionListener {

    override fun actionPerformed(e: ActionEvent) {
        // The dialog cases only construct the dialog object. Copy is skipped when serverOutput is
        // null. A command with no case, including a null one, falls through and does nothing.
        when (e.actionCommand) {
            "connect" -> gameWin.startSignIn()
            "sign-in" -> gameWin.showGoogleSignInUI()
            "disconnect" -> gameWin.playerDisconnect()
            "command" -> CommandDialog(gameWin)
            "crowns" -> CrownsDialog(gameWin)
            "leaderboards" -> ScoreLists(gameWin)
            "quit" -> gameWin.handleExit()
            "copy" -> gameWin.serverOutput?.copy()
            "settings" -> Settings.showSettingsDialog(gameWin)
            "show.toolbar" -> gameWin.toggleToolbar()
            "hide.tooltips" -> gameWin.toggleTooltips()
            "bug" -> BugDialog(gameWin)
            "about" -> AboutDialog(gameWin)
        }
    }
}
