/*
 * Runs a deferred action picked by an integer kind, casting target and arg to the types that kind
 * expects, so a mismatched pair throws ClassCastException when run. Kinds 9 and 15 copy loaded
 * entries into a new ArrayList on the caller's thread, then post a second instance of this class,
 * kind 10 or 16, to the fragment's activity UI thread. That second instance replaces the
 * fragment's two lists and refreshes its adapter. Other listed kinds forward to static helpers or
 * show a toast, and any unlisted kind delivers a Typeface to a font callback.
 */
package app.tasks

import android.graphics.Typeface
import android.net.Uri
import android.widget.Button
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import billing.DialogHolder

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.cyritra.incorporated.superclipboard.ClipboardEntry
import com.cyritra.incorporated.superclipboard.ClipboardFragment
import com.cyritra.incorporated.superclipboard.CreateNoteDialogFragment
import com.cyritra.incorporated.superclipboard.FloatingClipboardItem
import com.cyritra.incorporated.superclipboard.FloatingWindowService
import com.cyritra.incorporated.superclipboard.NoteEntry
import com.cyritra.incorporated.superclipboard.NoteFragment
import com.cyritra.incorporated.superclipboard.PurchaseProDialogFragment
import com.cyritra.incorporated.superclipboard.SettingsFragment
import com.cyritra.incorporated.superclipboard.FragmentHolder

import java.util.ArrayList

// Runs one of several deferred actions, chosen by kind, on target and arg.
class ClipboardEntryToastRunnable(val kind: Int, val target: Any, val arg: Any) : Runnable {
    override fun run() {
        when (kind) {
            7 -> ClipboardFragment.runItemUpdate(target as ClipboardFragment, arg as FloatingClipboardItem)
            8 -> ClipboardFragment.runItemsLoaded(target as ClipboardFragment, arg as List<FloatingClipboardItem>)
            // Each ClipboardEntry becomes a FloatingClipboardItem with the same title, content,
            // timestamp, type, id and lock flag, in input order.
            9 -> {
                val fragmentHolder = target as FragmentHolder
                val entries = arg as List<ClipboardEntry>
                val items = ArrayList<FloatingClipboardItem>()
                for (entry in entries) {
                    items.add(
                        FloatingClipboardItem(
                            entry.title,
                            entry.content,
                            entry.timestamp,
                            entry.type,
                            entry.id,
                            entry.isLocked
                        )
                    )
                }
                val fragment = fragmentHolder.fragment as ClipboardFragment
                // When the fragment has no activity, the converted list is dropped and the
                // fragment's lists stay as they were.
                if (fragment.activity != null) {
                    fragment.activity!!.runOnUiThread(
                        ClipboardEntryToastRunnable(
                            10,
                            fragmentHolder,
                            items
                        )
                    )
                }
            }
            // Reached only through the post from kind 9, which builds arg as an ArrayList to match
            // the cast below.
            10 -> {
                val fragmentHolder = target as FragmentHolder
                val items = arg as ArrayList<FloatingClipboardItem>
                val fragment = fragmentHolder.fragment as ClipboardFragment
                // Clearing before adding makes a reload replace the contents: loading 3 entries
                // twice leaves 3 items in each list, not 6.
                fragment.allClipboardItems.clear()
                fragment.clipboardItems.clear()
                fragment.allClipboardItems.addAll(items)
                fragment.clipboardItems.addAll(items)
                // Called after both lists are refilled, so the adapter redraws from the new
                // contents.
                fragment.mAdapter.notifyDataSetChanged()
            }
            11 -> {
                val noteEntry = arg as NoteEntry
                CreateNoteDialogFragment.runNoteSaved(target as CreateNoteDialogFragment, noteEntry)
            }
            12 -> {
                val clipboardEntry = arg as ClipboardEntry
                FloatingWindowService.runClipboardLockToast(target as FloatingWindowService, clipboardEntry)
            }
            13 -> {
                NoteFragment.runNoteText(target as NoteFragment, arg as String)
            }
            14 -> {
                NoteFragment.runNotesLoaded(target as NoteFragment, arg as List<NoteEntry>)
            }
            // Mirrors kind 9 for notes, but copies the entries unchanged; the copy is an ArrayList
            // because kind 16 casts arg to ArrayList.
            15 -> {
                val fragmentHolder = target as FragmentHolder
                val entries = arg as List<NoteEntry>
                val noteEntries = ArrayList<NoteEntry>()
                noteEntries.addAll(entries)
                val fragment = fragmentHolder.fragment as NoteFragment
                if (fragment.activity != null) {
                    fragment.activity!!.runOnUiThread(
                        ClipboardEntryToastRunnable(
                            16,
                            fragmentHolder,
                            noteEntries
                        )
                    )
                }
            }
            // Same replace-then-notify order as kind 10, applied to allNotes and notes.
            16 -> {
                val fragmentHolder = target as FragmentHolder
                val items = arg as ArrayList<NoteEntry>
                val fragment = fragmentHolder.fragment as NoteFragment
                fragment.allNotes.clear()
                fragment.notes.clear()
                fragment.allNotes.addAll(items)
                fragment.notes.addAll(items)
                fragment.mAdapter.notifyDataSetChanged()
            }
            // Target is a Button here, not a fragment; the offer details are bound to it by the
            // dialog's static helper.
            17 -> {
                val one =
                    arg as ProductDetails.OneTimePurchaseOfferDetails
                PurchaseProDialogFragment.runBindOffer(target as Button, one)
            }
            18 -> {
                // The message appends BillingResult.debugMessage to a fixed prefix and is shown for the long
                // duration.
                Toast.makeText(
                    ((target as DialogHolder).dialog as PurchaseProDialogFragment).context,
                    "Billing setup failed: " + ((arg as BillingResult).debugMessage),
                    Toast.LENGTH_LONG
                ).show()
            }
            // Kinds 19 to 21 hand the export error, imported text or chosen Uri to the matching
            // SettingsFragment helper.
            19 -> {
                SettingsFragment.runExportFailure(target as SettingsFragment, arg as Exception)
            }
            20 -> {
                SettingsFragment.runImport(target as SettingsFragment, arg as StringBuilder)
            }
            21 -> {
                SettingsFragment.runExport(target as SettingsFragment, arg as Uri)
            }
            else -> (target as ResourcesCompat.FontCallback).onFontRetrieved(arg as Typeface)
        }
    }
}
