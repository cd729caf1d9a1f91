/*
 * Turns server prompts into Swing dialogs and sends the player's answers back as text commands
 * through the game window's client input. Each public method queues its work with invokeLater, so
 * it may be called from any thread. The list menus build a list, attach a selection listener, then
 * create a PopupList, which the listener disposes after acting on a choice. A %1 in a command is
 * replaced by the chosen item or the typed text.
 */
package wyvern.client

import javax.swing.JList
import javax.swing.JOptionPane
import javax.swing.SwingUtilities
import javax.swing.event.ListSelectionListener

import wyvern.client.dialogs.WOptionPane
import wyvern.rpc.client.ActionList
import wyvern.rpc.client.AlertMessage
import wyvern.rpc.client.ItemListView
import wyvern.rpc.client.OptionsPrompt
import wyvern.rpc.client.TextPrompt
import wyvern.rpc.client.YesNoPrompt

class Prompter(private val gameWin: GameWindow) {

  /**
   * Sends nothing when the window has no client input.
   */
  private fun command(msg: String) {
    gameWin.clientInput?.sendCommand(msg)
  }

  fun showItemList(view: ItemListView) {
    SwingUtilities.invokeLater {
      var dialog: PopupList? = null
      val list = ImageList(10)
      list.noClip = true
      list.initFrom(view)
      list.selectionModel.addListSelectionListener { e ->
        if (e.valueIsAdjusting) return@addListSelectionListener
        val pos = e.firstIndex
        val item = view.items[pos]
        // The item id wins over the description as the %1 value. With neither a shared command nor
        // per-item commands, the description itself becomes the command.
        val arg = if (item.isSetItemId) item.itemId else item.desc
        if (view.isSetSharedCommand) {
          command(view.sharedCommand.replace("%1", arg))
        } else if (view.isSetItemCommands) {
          // Per-item commands are indexed by the same position as items, so the two lists must
          // have matching lengths.
          command(view.itemCommands[pos].replace("%1", arg))
        } else {
          command(item.desc)
        }
        dialog?.dispose()
      }
      // The listener captures dialog as a variable, so it sees this assignment. Before it, dispose
      // is simply skipped.
      dialog = PopupList(gameWin, view.title, list)
    }
  }

  fun sendActionList(actionList: ActionList) {
    SwingUtilities.invokeLater {
      val actions = actionList.actions
      // Select the commands if they are set.
      val cmds = if (actionList.isSetCommands) actionList.commands else actionList.actions
      val list = JList(actions.toTypedArray())
      list.isOpaque = true
      list.foreground = GameWindow.GOLD
      list.background = Client.DARK_RED
      var dialog: PopupList? = null
      list.selectionModel.addListSelectionListener(ListSelectionListener { e ->
        if (!e.valueIsAdjusting) {
          // The rows show actions, but the sent string comes from cmds at the same index, so
          // commands must line up with actions one for one.
          command(cmds[e.firstIndex])
          dialog?.dispose()
        }
      })
      dialog = PopupList(gameWin, actionList.title, list)
    }
  }

  /**
   * Displays a menu with the specified options, and runs the specified
   * callback with the chosen index.
   */
  fun showMenu(title: String, commands: List<String>, callback: (Int) -> Unit) {
    SwingUtilities.invokeLater {
      val list = JList(commands.toTypedArray())
      list.isOpaque = true
      list.setBackground(Client.DARK_RED)
      list.foreground = GameWindow.GOLD
      var dialog: PopupList? = null
      list.selectionModel.addListSelectionListener(ListSelectionListener { e ->
        if (!e.valueIsAdjusting) {
          // The callback gets the list position, which is also the index into commands.
          callback(e.firstIndex)
          dialog?.dispose()
        }
      })
      dialog = PopupList(gameWin, title, list)
    }
  }

  /**
   * Pairs a menu label with a tile number, the row type that ImageList.initFrom takes for
   * showTileMenu.
   */
  data class TileEntry(val text: String, val tile: Int)


  /**
   * Displays a menu with images, and runs the specified callback with the
   * chosen index.
   */
  fun showTileMenu(title: String, menu: List<TileEntry>, callback: (Int) -> Unit) {
    SwingUtilities.invokeLater {
      var dialog: PopupList? = null
      val list = ImageList(10)
      list.noClip = true
      list.initFrom(menu)
      list.selectionModel.addListSelectionListener { e ->
        if (e.valueIsAdjusting) return@addListSelectionListener
        callback(e.firstIndex)
        dialog?.dispose()
      }
      dialog = PopupList(gameWin, title, list)
    }
  }

  fun sendTextPrompt(prompt: TextPrompt) {
    SwingUtilities.invokeLater {
      val res = WOptionPane.showInputDialog(
        gameWin,
        prompt.message,
        prompt.title,
        JOptionPane.PLAIN_MESSAGE
      )

      // A cancelled dialog (null) or whitespace-only input sends nothing.
      if (res == null || res.isBlank()) return@invokeLater
      gameWin.clientInput?.sendCommand(prompt.command.replace("%1", res))
    }
  }

  fun sendYesNoPrompt(prompt: YesNoPrompt) {
    SwingUtilities.invokeLater {
      val yes = if (prompt.isSetYesTitle) prompt.yesTitle else "Yes"
      val no = if (prompt.isSetNoTitle) prompt.noTitle else "No"
      // No sits at index 0 and Yes at index 1, so the returned index maps straight to the answer.
      // Any other result sends nothing, and a No sends only when noCommand is set.
      val options = arrayOf(no, yes)
      val n = WOptionPane.showOptionDialog(
        gameWin,
        prompt.message.trim(),
        prompt.title,
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        options,
        options[1]
      )
      if (n == 1) {
        gameWin.clientInput?.sendCommand(prompt.yesCommand)
      } else if (n == 0 && prompt.isSetNoCommand) {
        gameWin.clientInput?.sendCommand(prompt.noCommand)
      }
    }
  }

  fun sendOptionsPrompt(prompt: OptionsPrompt) {
    // Only constructs OptionsPrompter on the event thread, and the instance is not kept.
    SwingUtilities.invokeLater { OptionsPrompter(gameWin, prompt) }
  }

  fun sendAlertMessage(alert: AlertMessage) {
    // The fixed 300px paragraph width makes the HTML label wrap long messages. The message text is
    // inserted as is, so any markup in it is rendered.
    val msg = "<html><body><p style='width: 300px;'>" + alert.message + "</p></body></html>"
    SwingUtilities.invokeLater {
      WOptionPane.showMessageDialog(
        gameWin,
        msg,
        alert.title,
        JOptionPane.INFORMATION_MESSAGE
      )
    }
  }
}
