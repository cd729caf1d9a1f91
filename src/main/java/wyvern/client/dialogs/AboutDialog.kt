/*
 * Builds and shows an undecorated About window from its constructor: a title, a logo image, a
 * centered gold text block with the client version and notice lines, and a Close button that Enter
 * also triggers. The window is then rounded, packed, centered on the parent and made visible, so a
 * caller only has to create an instance.
 */
package wyvern.client.dialogs

import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Font
import java.awt.FlowLayout
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.WindowConstants
import wyvern.client.Client
import wyvern.client.GameWindow
import wyvern.client.ImageLoader
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton

class AboutDialog(parent: JFrame) : EscapeDialog(parent, "About Wyvern", true) {

    /**
     * Order matters here: the content must exist before pack sizes the window, and pack must run
     * before setLocationRelativeTo, which centers using the packed size.
     */
    init {
        defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
        // Must be set before pack makes the dialog displayable, because Swing rejects changing
        // decoration on a displayable window.
        isUndecorated = true
        addUI()
        SwingUtils.roundCorners(this)
        pack()
        setLocationRelativeTo(parent)
        isVisible = true
    }

    fun addUI() {
        val root = SwingUtils.addDialogContentPane(this)
        // A vertical BoxLayout stacks the title, logo, text and button row, and children with
        // center X alignment line up on the middle.
        root.layout = BoxLayout(root, BoxLayout.Y_AXIS)
        root.border = BorderFactory.createEmptyBorder(15, 15, 15, 15)

        SwingUtils.addTitle(root,"About Wyvern")
        root.add(makeCompanyLogo())
        root.add(makeCopyrightNotice())

        val close = WyvernUIButton("Close")
        close.addActionListener { closeDialog() }

        val panel = JPanel(FlowLayout()).apply {
            // Transparent so the dialog content pane's background shows behind the button row.
            isOpaque = false
            add(close)
        }
        root.add(panel)
        rootPane?.defaultButton = close
    }

    private fun makeCopyrightNotice(): Container {
        val font = Font("Helvetica", Font.PLAIN, 15)
        val color = GameWindow.GOLD

        return JPanel().apply {
            isOpaque = false
            layout = BoxLayout(this, BoxLayout.Y_AXIS)

            // A 5-pixel strut sits before, between and after the text lines.
            add(Box.createVerticalStrut(5))
            add(copyrightLabel(color, font, "Wyvern Desktop Game Client"))
            add(Box.createVerticalStrut(5))
            add(copyrightLabel(color, font, "Version ${Client.getVersionString()}"))
            add(Box.createVerticalStrut(5))
            add(copyrightLabel(color, font, "Copyright Demo Studio Inc"))
            add(Box.createVerticalStrut(5))
            add(copyrightLabel(color, font, "All Rights Reserved"))
            add(Box.createVerticalStrut(5))

            // The link line sits in its own panel, whose default FlowLayout centers it.
            add(JPanel().apply {
                isOpaque = false

                val url = "https://www.demo-studio.example"
                add(copyrightLabel(color, font, "<html><center>Visit <a href=\"$url\">demo-studio.example</a> for more info</center></html>"))
            })
        }
    }

    private fun makeCompanyLogo(): Container {
        return JPanel().apply {
            isOpaque = false
            add(JLabel(ImageIcon(ImageLoader.loadImage("DalroDor-logo.png"))))
        }
    }

    private fun copyrightLabel(color: Color, font: Font, text: String) =
            JLabel(text).apply {
                foreground = color
                this.font = font
                alignmentX = Component.CENTER_ALIGNMENT
            }
}
