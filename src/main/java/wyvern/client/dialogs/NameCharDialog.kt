/*
 * Shows a modeless, undecorated dialog where the player names the character at `index` in
 * Characters, with a preview of its image, race and sex. Every edit to the name field passes
 * through MyDocFilter, which rejects non-letters and over-long text and then restarts a one-second
 * timer. When that timer fires, checkName tests the length and asks the server whether the name is
 * taken, then enables or disables the Create button and sets the status line. Pressing Create asks
 * for confirmation, closes the dialog and posts a creation request with the signed-in credentials;
 * on success it connects as the new name. The fields nameStatus, nameField and createButton stay
 * null until addUI builds the widgets in the constructor.
 */
package wyvern.client.dialogs

import com.google.gson.Gson
import kong.unirest.Unirest
import kong.unirest.json.JSONObject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import wyvern.client.GameWindow
import wyvern.client.ImageCache
import wyvern.client.oauth.Connect
import wyvern.client.oauth.SignIn
import wyvern.client.util.SwingUtils
import wyvern.client.util.WyvernUIButton
import java.awt.BorderLayout
import java.awt.Color
import java.awt.Dimension
import java.awt.Font
import java.awt.event.KeyEvent
import java.util.Locale
import javax.swing.BorderFactory
import javax.swing.Box
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JLabel
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.KeyStroke
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder
import javax.swing.text.AbstractDocument
import javax.swing.text.AttributeSet
import javax.swing.text.DocumentFilter

/**
 * Passing false makes the dialog modeless, so showDialog returns at once and the rest of the work
 * happens in listeners and the name timer.
 */
class NameCharDialog(val gameWindow: GameWindow, val index: Int)
    : JDialog(gameWindow, false) {

    companion object {
        private const val RULES_URI = "https://www.game-site.example/rules"

        /**
         * Both bounds are inclusive, so names of 3 to 11 letters pass; the document filter blocks
         * edits past the maximum, while the minimum is only enforced by checkName and maybeCreate.
         */
        private const val MIN_NAME_LENGTH = 3
        private const val MAX_NAME_LENGTH = 11

        private const val TOO_LONG = "Max length is $MAX_NAME_LENGTH"
        private const val TOO_SHORT = "Min length is $MIN_NAME_LENGTH"

        private const val TRY_AGAIN = "Try another name"

        private const val ALPHA_ONLY = "Only a-z are allowed in names"
    }

    /**
     * These stay null until addUI runs; the null-safe calls in the status and button helpers do
     * nothing before then.
     */
    private var nameStatus: JLabel? = null
    private var nameField: JTextField? = null
    private var createButton: WyvernUIButton? = null

    /**
     * Order matters here: createButton is only assigned inside addUI, so the default button must
     * be set after it, and showDialog comes last so that pack sees every child.
     */
    init {
        isUndecorated = true
        background = Color.black

        val pane = SwingUtils.ImageContentPane()
        contentPane = pane
        pane.layout = BorderLayout()
        pane.putClientProperty("name", "Name Character dialog")

        val panel = JPanel()
        panel.border = EmptyBorder(15, 20, 10, 20) // Top, left, bottom, right !!
        panel.isOpaque = false
        panel.putClientProperty("name", "outerMostChildOfContentPane")
        panel.layout = BoxLayout(panel, BoxLayout.Y_AXIS)

        pane.add(panel, BorderLayout.CENTER)

        addUI(panel)

        // Pressing Enter triggers Create, but only once checkName has enabled the button.
        rootPane?.defaultButton = createButton
        // Focus is requested after the current event finishes, once the dialog has been shown.
        SwingUtilities.invokeLater { nameField?.requestFocus() }
        SwingUtils.roundCorners(this)
        showDialog()
    }

    private fun addUI(pane: JPanel) {
        val spacer = 9
        SwingUtils.addTitle(pane, "Name Your Character")
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
        pane.add(makePreviewArea())
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
        pane.add(makeStatusDisplay())
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
        pane.add(makeNameField())
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
        pane.add(makeRulesLink())
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
        pane.add(makeButtonBar())
        pane.add(Box.createRigidArea(Dimension(0, spacer)))
    }

    private fun makePreviewArea(): JComponent {
        val root = Box(BoxLayout.Y_AXIS)
        root.isOpaque = false
        root.putClientProperty("name", "previewArea root")

        root.add(Box.createVerticalGlue())
        val holder = JPanel()
        holder.isOpaque = false
        holder.putClientProperty("name", "holder")
        holder.border = BorderFactory.createEmptyBorder(10, 0, 0, 0)

        val label = JLabel()
        label.icon = ImageCache.scaledIcon(Characters.get(index).image, 3f)
        holder.add(label)

        root.add(holder)
        root.add(Box.createVerticalGlue())
        val raceGender = Box(BoxLayout.Y_AXIS)

        root.add(raceGender)
        root.add(Box.createVerticalGlue())

        raceGender.isOpaque = false
        raceGender.putClientProperty("name", "raceGender")
        val raceLabel = JLabel()
        raceLabel.text = Characters.raceName(Characters.get(index).race)
        raceGender.add(raceLabel)
        // A value of .5 centres both labels in the vertical box.
        raceLabel.alignmentX = .5f
        val genderLabel = JLabel()
        genderLabel.text = Characters.sexName(Characters.get(index).gender)
        genderLabel.font = Font(genderLabel.font.name, Font.ITALIC, genderLabel.font.size)
        genderLabel.alignmentX = .5f
        raceGender.add(genderLabel)

        return root
    }

    private fun makeStatusDisplay(): JComponent {
        val root = Box(BoxLayout.X_AXIS)
        root.putClientProperty("name", "statusDisplay root")
        root.border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

        root.add(Box.createHorizontalGlue())

        val label = JLabel()
        // A single space keeps the label at full height, so the layout does not jump when a
        // message appears; clearStatus restores this space.
        label.text = " "
        label.font = Font(label.font.name, Font.ITALIC, label.font.size)
        label.foreground = Color.RED
        root.add(label)
        nameStatus = label

        root.add(Box.createHorizontalGlue())

        return root
    }

    private fun makeNameField(): JComponent {
        val field = JTextField()
        field.isEditable = true
        field.columns = 25
        // Capping the maximum at the preferred size stops BoxLayout from stretching the field
        // across the dialog.
        field.maximumSize = field.preferredSize
        (field.document as AbstractDocument).documentFilter = MyDocFilter()
        nameField = field
        return field
    }

    private fun setStatus(status: String) {
        nameStatus?.text = status
    }

    private fun clearStatus() {
        nameStatus?.text = " "
    }

    private fun enableButton() {
        createButton?.isEnabled = true
    }

    private fun disableButton() {
        createButton?.isEnabled = false
    }

    /**
     * Holds the pending delayed check, which every accepted edit replaces.
     */
    private var nameTimer: Job? = null
    /**
     * Debounces typing: if "abc" is typed quickly, the jobs started after "a" and "ab" are
     * cancelled, and only the one started after "c" runs checkName, a second later on a
     * GlobalScope thread.
     */
    private fun updateTimer() {
        nameTimer?.cancel()
        nameTimer = null
        nameTimer = GlobalScope.launch {
            delay(1_000L)
            if (nameTimer?.isCancelled == false) {
                checkName()
            }
        }
    }

    /**
     * Tests are run in order: too short, then too long, then taken. The first test that fails
     * disables the button and shows its message; only a name that passes all three enables Create.
     * For example, "ab" stops at TOO_SHORT without contacting the server.
     */
    private fun checkName(): Boolean {
        val field = nameField ?: return false
        val text = field.text ?: return false
        // run by the name timer off the event thread: the dialog is changed on it
        if (text.length < MIN_NAME_LENGTH) {
            SwingUtilities.invokeLater {
                disableButton()
                setStatus(TOO_SHORT)
            }
            return false
        }
        if (text.length > MAX_NAME_LENGTH) {
            SwingUtilities.invokeLater {
                disableButton()
                setStatus(TOO_LONG)
            }
            return false
        }
        // This is a blocking HTTP call, which is why the check runs on the timer's thread and not
        // on the event thread.
        if (checkNameTaken(text)) {
            SwingUtilities.invokeLater {
                disableButton()
                setStatus(TRY_AGAIN)
            }
            return false
        }
        SwingUtilities.invokeLater {
            enableButton()
            clearStatus()
        }
        return true
    }

    private fun makeRulesLink(): JComponent {
        val root = Box(BoxLayout.X_AXIS)
        root.putClientProperty("name", "rules link")
        root.border = BorderFactory.createEmptyBorder(5, 5, 5, 5)

        root.add(Box.createHorizontalGlue())

        root.add(SwingUtils.makeLink("See naming rules", RULES_URI))

        root.add(Box.createHorizontalGlue())

        return root
    }

    private fun makeButtonBar(): JComponent {
        val button = WyvernUIButton("Create Character")
        // Create stays disabled until checkName approves a name.
        button.isEnabled = false
        button.actionCommand = "connect"
        createButton = button

        button.addActionListener { maybeCreate() }

        val cancel = WyvernUIButton("Cancel")
        cancel.actionCommand = "cancel"
        cancel.addActionListener { closeDialog() }
        // Escape anywhere in the focused window closes the dialog, the same as Cancel.
        cancel.registerKeyboardAction({ closeDialog() }, "cancel",
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW)

        val box = Box(BoxLayout.X_AXIS)
        box.add(Box.createHorizontalGlue())
        box.add(cancel)
        box.add(Box.createHorizontalGlue())
        box.add(button)
        box.add(Box.createHorizontalGlue())
        box.putClientProperty("name", "Create/Cancel buttons")
        return box
    }

    /**
     * Only the length is rechecked here, because Create can be pressed between an edit and the
     * timer's check; a name the server rejects comes back as an error through handleApiResponse.
     */
    private fun maybeCreate() {
        val text = nameField!!.text
        if (text.length < MIN_NAME_LENGTH || text.length > MAX_NAME_LENGTH) {
            disableButton()
            return
        }
        if (changedMind()) return
        // The close is queued, while createCharacter runs at once on the current thread, so the
        // request finishes before the dialog is hidden.
        SwingUtilities.invokeLater { closeDialog() }
        createCharacter()
    }

    private fun changedMind(): Boolean {
        val options = arrayOf("Cancel", "Create")
        val n = WOptionPane.showOptionDialog(gameWindow, "Create the character '${nameField!!.text}'?",
                "Create Character", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                options, options[1])
        // Any result other than index 1, the "Create" option, counts as backing out.
        return n != 1
    }

    private fun showDialog() {
        pack()
        // The parent here is the owner window, so the dialog is centred over it.
        setLocationRelativeTo(parent)
        isVisible = true
    }

    private fun closeDialog() {
        isVisible = false
        dispose()
    }

    private fun createCharacter() {
        val creds = SignIn(gameWindow).getCredentials()
        // Without credentials nothing is sent, and the sign-in screen is shown instead.
        if (creds == null) {
            // Not signed in yet; ask the user to sign in first.
            gameWindow.showGoogleSignInUI()
            return
        }

        val data = Characters.get(index)
        val name = nameField!!.text
        // Lowercasing with Locale.ROOT keeps the email and race independent of the user's default
        // locale.
        val email = creds.email.lowercase(Locale.ROOT)
        val race = Characters.raceName(data.race).lowercase(Locale.ROOT)
        // The image path loses its "player/player_" prefix, so "player/player_x" is sent as "x";
        // MALE maps to "M" and every other gender maps to "F".
        val request = CreateCharacterRequest(
                name, email,
                race,
                data.image.removePrefix("player/player_"),
                (if (data.gender == Characters.Gender.MALE) "M" else "F"),
                Credentials(creds.provider, creds.authToken))

        try {
            val response = Unirest.post(API_SERVICE_URL + "/createChar")
                    .header("content-type", "application/json")
                    .body(request)
                    .asJson()
            val json = response.body.getObject()
            handleApiResponse(json, name)
        } catch (t: Throwable) {
            gameWindow.dialogError("An error occurred; please try again later")
        }
    }

    private fun handleApiResponse(json: JSONObject, name: String) {
        val reply = Gson().fromJson(json.toString(), CreateCharacterReply::class.java)
        // Only the exact result "ok" counts as success; the character cache is cleared before
        // connecting as the new name.
        if (reply.result == "ok") {
            CharChooser.clearCache()
            Connect(gameWindow).tryConnecting("wyvern", name)
        } else {
            val message = reply.message
            gameWindow.dialogError(message ?: "Error creating character")
        }
    }

    /**
     * Returns true only when the server's "result" equals "TAKEN". Any exception is printed and
     * also counts as taken, so checkName keeps Create disabled and shows TRY_AGAIN.
     */
    private fun checkNameTaken(name: String): Boolean {
        return try {
            Unirest.get(API_SERVICE_URL + "/nameTaken")
                    .header("content-type", "text/plain; charset=UTF-8")
                    .queryString("name", name)
                    .asJson()
                    .body.getObject().get("result") == "TAKEN"
        } catch (x: Exception) {
            x.printStackTrace()
            true
        }
    }

    /**
     * Each override first builds the text the edit would produce, rejects the edit if that text is
     * too long, and otherwise applies it and restarts the name timer. Insertions and replacements
     * are also checked for letters first.
     */
    inner class MyDocFilter : DocumentFilter() {
        override fun replace(
            fb: FilterBypass,
            offset: Int,
            length: Int,
            text: String?,
            attrs: AttributeSet?
        ) {
            if (!checkAlpha(text)) return
            val oldText = nameField!!.text
            // Example: for "abcd", offset 1, length 2 and text "xyz", the result is "a" + "xyz" +
            // "d", giving "axyzd".
            val newText = oldText.slice(0 until offset) + (text ?: "") + oldText.substring(offset + length)
            if (checkTooLong(newText)) return
            super.replace(fb, offset, length, text, attrs)
            updateTimer()
        }

        override fun insertString(fb: FilterBypass?, offset: Int, string: String?, attr: AttributeSet?) {
            if (!checkAlpha(string)) return
            val oldText = nameField!!.text
            val snip = string ?: ""
            // Example: inserting "X" at offset 1 of "abc" gives "aXbc".
            val newText = oldText.slice(0 until offset) + snip + oldText.substring(offset)
            if (checkTooLong(newText)) return
            super.insertString(fb, offset, string, attr)
            updateTimer()
        }

        override fun remove(fb: FilterBypass?, offset: Int, length: Int) {
            val oldText = nameField!!.text
            // Example: removing 3 characters at offset 2 of "abcdef" leaves "abf". Text only
            // shrinks here, so the length check mainly clears the status line.
            val newText = oldText.slice(0 until offset) + oldText.substring(offset + length)
            if (checkTooLong(newText)) return
            super.remove(fb, offset, length)
            updateTimer()
        }

        /**
         * Passing also clears the status line, which removes any message checkName set until the
         * timer runs again.
         */
        private fun checkTooLong(text: String): Boolean {
            if (text.length > MAX_NAME_LENGTH) {
                setStatus(TOO_LONG)
                return true
            }
            clearStatus()
            return false
        }

        private fun checkAlpha(text: String?): Boolean {
            // Null passes. Otherwise the whole string must be ASCII letters, so pasting "ab1"
            // rejects the entire paste, including its letters.
            if (text != null && !text.matches("[a-zA-Z]+".toRegex())) {
                setStatus(ALPHA_ONLY)
                return false
            }
            clearStatus()
            return true
        }
    }
}
