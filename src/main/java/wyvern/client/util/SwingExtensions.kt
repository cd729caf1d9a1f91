/*
 * Adds a text-change hook to Swing text components, plus a helper that title-cases a string's
 * first letter. Each insert, remove or attribute edit bumps a counter and queues a check on the
 * event thread. That check fires the listener only for a count not yet reported. Replacing the
 * component's document moves the listener over and forces one event.
 */
package wyvern.client.util

import java.util.Locale

import javax.swing.SwingUtilities
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.Document
import javax.swing.text.JTextComponent

/**
 * One meaningful change event per text change
 */
fun JTextComponent.addChangeListener(changeListener: ChangeListener) {
    val dl = object : DocumentListener {
        private var lastChange = 0
        private var lastNotifiedChange = 0

        override fun insertUpdate(e: DocumentEvent?) {
            changedUpdate(e)
        }

        override fun removeUpdate(e: DocumentEvent?) {
            changedUpdate(e)
        }

        override fun changedUpdate(e: DocumentEvent?) {
            // If two edits arrive before the queue drains, this reaches 2. The first queued check
            // reports 2 and fires, and the second sees 2 == 2 and stays silent.
            lastChange ++
            SwingUtilities.invokeLater {
                if (lastNotifiedChange != lastChange) {
                    lastNotifiedChange = lastChange
                    changeListener.stateChanged(ChangeEvent(this@addChangeListener))
                }
            }
        }
    }
    this.addPropertyChangeListener("document") {
        (it.oldValue as? Document)?.removeDocumentListener(dl)
        (it.newValue as? Document)?.addDocumentListener(dl)

        // the event itself is unused, so null is enough to trigger a notification
        dl.changedUpdate(null)
    }
    document?.addDocumentListener(dl)
}

fun String.capitalized(): String {
    return replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
    }
}
