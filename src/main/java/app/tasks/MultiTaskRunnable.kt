/*
 * Defers one call to ClipboardFragment.runNoteFromItem, passing the stored fragment, note, item
 * and string after casting each to its expected type.
 */
package app.tasks

import com.cyritra.incorporated.superclipboard.ClipboardFragment
import com.cyritra.incorporated.superclipboard.FloatingClipboardItem
import com.cyritra.incorporated.superclipboard.NoteEntry

// Runs one of several deferred actions, chosen by kind, on four arguments.
class MultiTaskRunnable(
    val clipboardFragment: Any,
    val createdNote: Any,
    val output: Any,
    val input: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        // The only branch is else, so every kind value takes this same call.
        when (kind) {
            else -> ClipboardFragment.runNoteFromItem(
                clipboardFragment as ClipboardFragment,
                createdNote as NoteEntry,
                output as FloatingClipboardItem,
                input as String
            )
        }
    }
}
