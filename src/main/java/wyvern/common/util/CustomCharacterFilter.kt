package wyvern.common.util

import javax.swing.text.AttributeSet
import javax.swing.text.BadLocationException
import javax.swing.text.DocumentFilter

/**
 * Filters out characters that aren't approved.
 */
abstract class CustomCharacterFilter : DocumentFilter() {

    /**
     * Inserts only the characters accepted by [isValidChar], so the filter
     * also applies to pasted text.
     */
    @Throws(BadLocationException::class)
    override fun insertString(fb: FilterBypass?, offset: Int,
                              text: String, attr: AttributeSet?) {
        // Characters are checked one by one, so pasted text keeps its valid characters and drops
        // the rest. If none pass, an empty string is inserted.
        val buffer = StringBuilder(text.length)
        for (c in text.toCharArray()) {
            if (isValidChar(c)) {
                buffer.append(c)
            }
        }
        super.insertString(fb, offset, buffer.toString(), attr)
    }

    /**
     * Removes the replaced range, then inserts the new text through the same
     * filtering as insertString.
     */
    @Throws(BadLocationException::class)
    override fun replace(fb: FilterBypass, offset: Int, length: Int,
                         string: String?, attr: AttributeSet?) {
        if (length > 0) {
            // Removal goes straight through the bypass, so the filter's own remove is not
            // involved.
            fb.remove(offset, length)
        }
        // A null replacement, as in a pure deletion, becomes an empty insert after the removal.
        insertString(fb, offset, string ?: "", attr)
    }

    abstract fun isValidChar(c: Char): Boolean
}
