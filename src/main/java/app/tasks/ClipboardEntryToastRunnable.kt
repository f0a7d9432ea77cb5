package app.tasks

import android.app.job.JobParameters
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedDispatcher
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.DispatchQueue
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.`MultiInstanceInvalidationClient$callback$1`
import androidx.room.TransactionExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.workers.ConstraintTrackingWorker

import billing.DialogHolder

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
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

import executor.SerialRunnable

import java.util.ArrayList

// Runs one of several deferred actions, chosen by kind, on target and arg.
class ClipboardEntryToastRunnable(val kind: Int, val target: Any, val arg: Any) : Runnable {
    /**
     * Each kind casts target and arg to its own pair of types, so a mismatched pair throws
     * ClassCastException. Any kind not listed, including negatives and values above 27, goes to
     * the font callback.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val processor = target as Processor
                val workGenerationalId = arg as WorkGenerationalId
                // The listeners are walked while holding processor.k, and each one receives the id
                // with false.
                synchronized(processor.k) { for (executionListener in processor.j) { executionListener.d(workGenerationalId, false) } }
            }
            1 -> {
                val wrapper = target as WorkerWrapper
                val future = arg as SettableFuture<*>
                // The future is cancelled only when wrapper.r.c is a k0.a_2. In every other case
                // it is left untouched.
                if (wrapper.r.c is k0.a_2) { future.cancel(true) }
            }
            2 -> ComponentActivity.`_access$addObserverForBackInvoker`(target as ComponentActivity, arg as OnBackPressedDispatcher)
            3 -> DispatchQueue.a(target as DispatchQueue, arg as Runnable)
            4 -> `MultiInstanceInvalidationClient$callback$1`.A(target as MultiInstanceInvalidationClient, arg as Array<String>)
            5 -> TransactionExecutor.a(target as Runnable, arg as TransactionExecutor)
            6 -> {
                val timeLimiter = target as TimeLimiter
                val startStopToken = arg as StartStopToken
                // The token is passed on to timeLimiter.b with the fixed value 3.
                timeLimiter.b.a(startStopToken, 3)
            }
            7 -> ClipboardFragment.runItemUpdate(target as ClipboardFragment, arg as FloatingClipboardItem)
            8 -> ClipboardFragment.runItemsLoaded(target as ClipboardFragment, arg as List<FloatingClipboardItem>)
            9 -> {
                val fragmentHolder = target as FragmentHolder
                val entries = arg as List<ClipboardEntry>
                // A new ArrayList is built because kind 10 casts arg to ArrayList.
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
                // The entries are converted to FloatingClipboardItem on the calling thread. Only
                // the list swap is posted to the UI thread, as kind 10. If the fragment has no
                // activity, the loaded items are dropped.
                val fragment = fragmentHolder.fragment as ClipboardFragment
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
            10 -> {
                val fragmentHolder = target as FragmentHolder
                val items = arg as ArrayList<FloatingClipboardItem>
                val fragment = fragmentHolder.fragment as ClipboardFragment
                // Both lists are cleared and then refilled from the same items, so afterwards they
                // hold equal contents. The adapter is then told that everything changed.
                fragment.allClipboardItems.clear()
                fragment.clipboardItems.clear()
                fragment.allClipboardItems.addAll(items)
                fragment.clipboardItems.addAll(items)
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
            15 -> {
                val fragmentHolder = target as FragmentHolder
                val entries = arg as List<NoteEntry>
                // The entries are copied into a new ArrayList because kind 16 casts arg to
                // ArrayList, and the incoming List need not be one.
                val noteEntries = ArrayList<NoteEntry>()
                noteEntries.addAll(entries)
                val fragment = fragmentHolder.fragment as NoteFragment
                // A fragment with no activity gets no update, and the copied notes are dropped.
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
            16 -> {
                val fragmentHolder = target as FragmentHolder
                val items = arg as ArrayList<NoteEntry>
                val fragment = fragmentHolder.fragment as NoteFragment
                // These steps mirror kind 10: both note lists end up holding the same entries
                // before the full redraw.
                fragment.allNotes.clear()
                fragment.notes.clear()
                fragment.allNotes.addAll(items)
                fragment.notes.addAll(items)
                fragment.mAdapter.notifyDataSetChanged()
            }
            17 -> {
                val one =
                    arg as ProductDetails.OneTimePurchaseOfferDetails
                PurchaseProDialogFragment.runBindOffer(target as Button, one)
            }
            18 -> {
                // The message appends BillingResult.c to a fixed prefix and is shown for the long
                // duration.
                Toast.makeText(
                    ((target as DialogHolder).dialog as PurchaseProDialogFragment).context,
                    "Billing setup failed: " + ((arg as BillingResult).c),
                    Toast.LENGTH_LONG
                ).show()
            }
            19 -> {
                SettingsFragment.runExportFailure(target as SettingsFragment, arg as Exception)
            }
            20 -> {
                SettingsFragment.runPerformImport(target as SettingsFragment, arg as StringBuilder)
            }
            21 -> {
                SettingsFragment.runPerformExport(target as SettingsFragment, arg as Uri)
            }
            22 -> {
                val runnable = arg as Runnable
                val serialRunnable = target as SerialRunnable
                // Because of the finally block, scheduleNext runs even when the task throws, so a
                // failing task still lets the next one be scheduled.
                try {
                    runnable.run()
                } finally {
                    serialRunnable.scheduleNext()
                }
            }
            23 -> {
                val listeners = target as List<ConstraintListener<Any?>>
                val tracker = arg as ConstraintTracker<*>
                for (listener in listeners) {
                    // Every listener receives the same tracker.e value, in list order.
                    listener.a(tracker.e)
                }
            }
            24 -> {
                val wrapper = target as WorkForegroundRunnable
                val future = arg as SettableFuture<Any?>
                // The future is cancelled when wrapper.c.c is a k0.a_2. Otherwise it is completed
                // with the value of wrapper.f.b().
                if (wrapper.c.c !is k0.a_2) {
                    future.m(wrapper.f.b())
                } else future.cancel(true)
            }
            25 -> {
                val worker = target as ConstraintTrackingWorker
                val future = arg as ListenableFuture<ListenableWorker.Result>
                // The worker.h check and the handoff to worker.i happen under the same worker.g
                // lock. When h is set, the result is Retry and the incoming future is ignored.
                synchronized(worker.g) {
                    if (worker.h) {
                        worker.i.k(ListenableWorker.Result.Retry())
                    } else {
                        worker.i.m(future)
                    }
                }
            }
            26 -> {
                val transition = target as ViewTransition
                val set = arg as Array<View>
                // A value of -1 means the tag id is unset, so that step is skipped. With p set,
                // every view gets the current System.nanoTime(). With q set, that tag is cleared
                // to null.
                if (transition.p != -1) {
                    for (i in set) {
                        i.setTag(transition.p, System.nanoTime())
                    }
                }
                if (transition.q != -1) {
                    for (i in set) {
                        i.setTag(transition.q, null)
                    }
                }
            }
            27 -> {
                val jobInfoSchedulerService = target as JobInfoSchedulerService
                val jobParameters = arg as JobParameters
                JobInfoSchedulerService.b
                // Passing false to jobFinished tells JobScheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false)
            }
            else -> (target as ResourcesCompat.FontCallback).onFontRetrieved(arg as Typeface)
        }
    }
}
