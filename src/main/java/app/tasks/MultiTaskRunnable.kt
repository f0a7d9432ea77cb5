package app.tasks

import androidx.work.Configuration
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.impl.OperationImpl
import androidx.work.impl.Scheduler
import androidx.work.impl.Schedulers
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.WorkerUpdater
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpec

import com.cyritra.incorporated.superclipboard.ClipboardFragment
import com.cyritra.incorporated.superclipboard.FloatingClipboardItem
import com.cyritra.incorporated.superclipboard.NoteEntry

import serviceutils.LogMessages

// Runs one of several deferred actions, chosen by kind, on four arguments.
class MultiTaskRunnable(
    val allProvider: Any,
    val workSpecId: Any,
    val output: Any,
    val input: Any,
    val kind: Int
) : Runnable {
    /**
     * Each kind reads the four constructor values as different types, so they must match the kind
     * or a ClassCastException is thrown.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val tag = Schedulers.a
                val schedulerList = allProvider as List<Scheduler>
                for (scheduler in schedulerList) {
                    // Every scheduler is called with the id's a value before Schedulers.b runs
                    // with the configuration and database.
                    scheduler.b((workSpecId as WorkGenerationalId).a)
                }
                Schedulers.b(output as Configuration, input as WorkDatabase, schedulerList)
            }
            1 -> {
                val workManagerImpl = allProvider as WorkManagerImpl
                val operationImpl = workSpecId as OperationImpl
                val action = output as Action
                val input = input as PeriodicWorkRequest
                val db = workManagerImpl.c
                val dao = db.f()
                // Looks up all existing work registered under the name "AutoDeleteWork".
                val candidates = dao.k("AutoDeleteWork")

                // More than one match is treated as a chain, and the update is refused.
                if (candidates.size > 1) {
                    operationImpl.a(
                        Operation.State.FAILURE(
                            UnsupportedOperationException("Can't apply UPDATE policy to the chains of work.")
                        )
                    )
                } else {
                    val latest: WorkSpec.IdAndState? = candidates.firstOrNull()
                    // When nothing exists under the name, action runs without any update.
                    if (latest == null) {
                        action.invoke()
                    } else {
                        val existingWorkSpec = dao.p(latest.a)
                        if (existingWorkSpec == null) {
                            operationImpl.a(
                                Operation.State.FAILURE(
                                    IllegalStateException(
                                        LogMessages.concat(
                                            "WorkSpec with ",
                                            latest.a,
                                            ", that matches a name \"AutoDeleteWork\", wasn't found"
                                        )
                                    )
                                )
                            )
                        } else if (!existingWorkSpec.d()) {
                            operationImpl.a(
                                Operation.State.FAILURE(
                                    UnsupportedOperationException("Can't update OneTimeWorker to Periodic Worker. Update operation must preserve worker's type.")
                                )
                            )
                        } else if (latest.b === WorkInfo.State.CANCELLED) {
                            dao.a(latest.a)
                            action.invoke()
                        } else {
                            // The new spec is built from input.b but keeps the existing id
                            // latest.a, so the update targets the existing work.
                            val newWorkSpec = WorkSpec.b(
                                input.b,
                                latest.a,
                                null,
                                null,
                                null,
                                0,
                                0,
                                0,
                                0,
                                0,
                                0,
                                8388606
                            )
                            // Any Throwable from WorkerUpdater.a is reported as a FAILURE state
                            // instead of propagating. Success reports Operation.a.
                            try {
                                WorkerUpdater.a(
                                    workManagerImpl.f,
                                    db,
                                    workManagerImpl.b,
                                    workManagerImpl.e,
                                    newWorkSpec,
                                    input.c
                                )
                                operationImpl.a(Operation.a)
                            } catch (throwable: Throwable) {
                                operationImpl.a(Operation.State.FAILURE(throwable))
                            }
                        }
                    }
                }
            }
            else -> ClipboardFragment.runNoteFromItem(
                allProvider as ClipboardFragment,
                workSpecId as NoteEntry,
                output as FloatingClipboardItem,
                input as String
            )
        }
    }
}
