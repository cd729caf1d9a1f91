/*
 * Installs the client's colors and fonts into Swing's UIManager defaults: dark red menus and
 * dialogs, gold text, black windows and text fields, plus slider colors and transparent combo
 * boxes. Several keys use the "darcula" prefix and take effect only with a look-and-feel that
 * reads those keys. Swing components read these defaults when their UI is installed, so load must
 * run before the affected components are created.
 */
package wyvern.client

import java.awt.Color
import java.awt.Font
import java.awt.Insets
import javax.swing.UIManager
import javax.swing.plaf.ColorUIResource
import javax.swing.plaf.FontUIResource

object Theme {
    fun load() {
        // The values are wrapped as UIResource types, following Swing's convention for defaults
        // supplied by a look-and-feel rather than set on a component directly.
        val darkRedBG = ColorUIResource(Client.DARK_RED)
        // Alpha 0 makes this color fully transparent; it is used below for the combo box
        // background.
        val transparent = ColorUIResource(Color(0, 0, 0, 0))
        val goldText = ColorUIResource(GameWindow.GOLD)
        val blackBG = ColorUIResource(Color.black)

        UIManager.put("ToolTip.font", FontUIResource("SansSerif", Font.PLAIN, 18))

        UIManager.put("window", blackBG)
        UIManager.put("text", goldText)
        UIManager.put("textText", goldText)
        UIManager.put("infoText", goldText)
        UIManager.put("control", goldText)
        
        UIManager.put("MenuBar.background", darkRedBG)
        UIManager.put("MenuBar.foreground", goldText)
        UIManager.put("MenuItem.background", darkRedBG)
        UIManager.put("MenuItem.foreground", goldText)
        UIManager.put("Menu.acceleratorForeground", goldText)
        UIManager.put("MenuItem.acceleratorForeground", goldText)
        UIManager.put("MenuItem.opaque", true)
        UIManager.put("PopupMenu.background", darkRedBG)
        UIManager.put("PopupMenu.foreground", goldText)
        UIManager.put("CheckBoxMenuItem.background", darkRedBG)
        UIManager.put("CheckBoxMenuItem.foreground", goldText)
        UIManager.put("CheckBoxMenuItem.acceleratorForeground", goldText)
        UIManager.put("RadioButtonMenuItem.background", darkRedBG)
        UIManager.put("RadioButtonMenuItem.foreground", goldText)
        UIManager.put("MenuItem.foreground", goldText)

        UIManager.put("Slider.tickColor", color("888888"))
        UIManager.put("Slider.focus", color("888888"))
        UIManager.put("Slider.disabledTickColor", color("555555"))
        UIManager.put("Slider.selectedTrackColor", color("b5af9a"))
        UIManager.put("Slider.trackBackground", color("2b2b2b"))
        UIManager.put("Slider.thumbBorderColor", goldText)
        UIManager.put("Slider.thumbBorderColorDisabled", color("444444"))

        UIManager.put("OptionPane.background", darkRedBG)
        UIManager.put("OptionPane.foreground", goldText)
        UIManager.put("OptionPane.messageForeground", goldText)
        UIManager.put("TabbedPane.selected", darkRedBG)

        UIManager.put("darcula.background", blackBG)
        UIManager.put("darcula.textBackground", blackBG)
        UIManager.put("darcula.foreground", goldText)
        UIManager.put("darcula.textForeground", goldText)
        UIManager.put("darcula.caretForeground", goldText)
        UIManager.put("darcula.selectionForeground", goldText)
        UIManager.put("Button.darcula.color1", color("222222"))
        UIManager.put("Button.darcula.color2", blackBG)
        UIManager.put("Spinner.background", darkRedBG)
        UIManager.put("CheckBox.darcula.checkSignColor", goldText)
        UIManager.put("TextField.background", blackBG)
        UIManager.put("TextArea.background", blackBG)

        // Zero insets remove the padding around combo box contents.
        UIManager.put("ComboBox.padding", Insets(0, 0, 0, 0))
        UIManager.put("ComboBox.darcula.arrowFillColor", Color.GRAY)

        UIManager.put("ComboBox.background", transparent)
    }

    /**
     * Prefixes the six-digit hex spec with "0x" so Color.decode reads it as RGB. A spec written as
     * "rrggbb" gives an opaque color with those red, green and blue bytes.
     */
    private fun color(spec: String): ColorUIResource {
        return ColorUIResource(Color.decode("0x$spec"))
    }
}
