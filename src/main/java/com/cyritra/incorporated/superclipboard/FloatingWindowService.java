/*
 * Captures copied text into a database and shows it, with saved notes, in a draggable overlay
 * window with two tabs. Clipboard text arrives through processNewClipboardItem, which hops to the
 * main thread, checks the shared running flag, and queues storage on a single background executor.
 * The executor either refreshes an existing row or inserts a new one. LiveData observers, bound to
 * this service's own LifecycleRegistry, then refill capturedItems and capturedNotes in place for
 * the adapters. Button and adapter callbacks follow the same pattern: database work goes to the
 * executor, and toasts are posted back to the main looper. onStartCommand must run before
 * observers deliver, and onDestroy tears down the window, receivers, listener and executor.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FloatingWindowService extends Service implements ClipboardItemAdapter.OnItemActionListener, NoteAdapter.OnNoteActionListener, NoteAdapter.OnSelectionModeChangedListener, ClipboardItemAdapter.OnSelectionModeChangedListener, LifecycleOwner, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "FloatingWindowService";

    /**
     * The overlay's root view; it is null while no window is shown (headless start or after
     * minimizing), and several methods use that null as their "no window" check.
     */
    WindowManager mWindowManager;
    View mFloatingView;
    WindowManager.LayoutParams mFloatingViewParams;

    RecyclerView mRecyclerView;
    ClipboardItemAdapter mAdapter;
    /**
     * The adapter holds this exact list, so runUpdateClipboardItems clears and refills it rather
     * than replacing it.
     */
    private List<FloatingClipboardItem> capturedItems = new ArrayList<>();

    RecyclerView mNoteRecyclerView;
    NoteAdapter mNoteAdapter;
    /**
     * Shared with mNoteAdapter the same way; runUpdateNotes refills it in place.
     */
    private List<NoteEntry> capturedNotes = new ArrayList<>();

    private TabLayout mTabLayout;

    private ClipboardManager mClipboardManager;
    /**
     * Kept in a field so onDestroy can remove the same listener instance that onCreate registered.
     */
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;

    private AppDatabase db;
    private NoteDao noteDao;
    /**
     * One thread runs every queued database task in submission order; for example, a lock toggle
     * queued after an insert sees the inserted row.
     */
    private ExecutorService executorService;
    private ClipboardDao clipboardDao;

    /**
     * Set from each non-null start intent; when true, onStartCommand builds no overlay, but
     * captures are still stored.
     */
    private boolean isHeadless = false;
    /**
     * Guards initializeFloatingWindow so a rebuilt window does not attach a second pair of
     * observers.
     */
    private boolean listsObserved = false;

    public static final String ACTION_NEW_CLIPBOARD_ITEM = "com.cyritra.incorporated.superclipboardfloating.NEW_CLIPBOARD_ITEM";
    public static final String EXTRA_HEADLESS = "EXTRA_HEADLESS";

    /**
     * Registered with LocalBroadcastManager in onCreate for ACTION_NEW_CLIPBOARD_ITEM, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new ServiceBroadcastReceiver(this, 1);
    /**
     * Registered in onCreate for the stop-service action, and unregistered in onDestroy.
     */
    private BroadcastReceiver mStopServiceReceiver = new ServiceBroadcastReceiver(this, 0);

    /**
     * Makes the service a LifecycleOwner: CREATED in onCreate, STARTED in onStartCommand,
     * DESTROYED in onDestroy, which gates the LiveData observers.
     */
    private LifecycleRegistry lifecycleRegistry;


    /**
     * The setting must match one of the three values as a whole string; for example, "7" captured
     * at time T gives T + 604,800,000 ms, while "10" or "14" gives null like "never".
     */
    private Long calculateDeletionTimestamp(String autoDeleteSetting) {
        // The capture time plus the days chosen under auto_delete; "never" gives none.
        if (autoDeleteSetting.matches("1|7|30")) return System.currentTimeMillis() + TimeUnit.DAYS.toMillis(Long.parseLong(autoDeleteSetting));
        return null;
    }

    /**
     * Inflating through this wrapper lets the overlay's views resolve attributes from the user's
     * chosen theme.
     */
    private Context getThemedContext() {
        int themeResId = themeResId(this);
        return new ContextThemeWrapper(this, themeResId);
    }

    /**
     * The theme chosen under theme_color; the app's screens take it too.
     */
    static int themeResId(Context context) {
        // Reads the default preferences file by name, which is the same file every other method
        // here reads.
        SharedPreferences themePrefs = context.getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), Context.MODE_PRIVATE);
        String themeValue = themePrefs.getString("theme_color", "blue");
        int themeResId;
        // Any unrecognised stored value, such as "teal", falls through to the blue theme.
        switch (themeValue) {
            case "violet": themeResId = R.style.Theme_SuperClipboard_Violet; break;
            case "red": themeResId = R.style.Theme_SuperClipboard_Red; break;
            case "orange": themeResId = R.style.Theme_SuperClipboard_Orange; break;
            case "pink": themeResId = R.style.Theme_SuperClipboard_Pink; break;
            case "green": themeResId = R.style.Theme_SuperClipboard_Green; break;
            case "gray": themeResId = R.style.Theme_SuperClipboard_Gray; break;
            case "blue": // Fallthrough
            default: themeResId = R.style.Theme_SuperClipboard_Blue; break;
        }
        return themeResId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "FloatingWindowService onCreate");
        // Created before anything can observe, because LiveData.observe needs a lifecycle, and
        // onStartCommand later moves it to STARTED.
        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        NotificationHelper.createNotificationChannel(this);
        // When notification_show is true (its default), this promotes the service to the
        // foreground with notification id 1.
        updateNotificationVisibility();
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Below Android 10 the listener reads only the first clip item, trims it, and drops text
        // that is empty or only whitespace.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            mClipChangedListener = () -> {
                if (mClipboardManager.hasPrimaryClip()) {
                    ClipData clip = mClipboardManager.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0) {
                        ClipData.Item item = clip.getItemAt(0);
                        if (item.getText() != null) {
                            String clipboardText = item.getText().toString().trim();
                            if (!clipboardText.isEmpty()) {
                                int type = clipType(clipboardText);
                                processNewClipboardItem(clipboardText, type);
                            }
                        }
                    }
                }
            };
        } else {
            // From Android 10 on, clip changes are not read here.
            mClipChangedListener = () -> {};
        }
        // Registered in both branches, so onDestroy always has a matching registration to remove.
        mClipboardManager.addPrimaryClipChangedListener(mClipChangedListener);

        SharedPreferences prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        // Paired with the unregister call in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);

        db = AppDatabase.getDatabase(getApplicationContext());
        clipboardDao = db.clipboardDao();
        noteDao = db.noteDao();
        // The executor exists before the receivers are registered, so any capture work queues
        // behind this first task, which passes the current time to deleteExpiredEntries.
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> clipboardDao.deleteExpiredEntries(System.currentTimeMillis()));

        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_NEW_CLIPBOARD_ITEM));
        LocalBroadcastManager.getInstance(this).registerReceiver(mStopServiceReceiver, new IntentFilter("com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE"));
    }

    static int clipType(String clipboardText) {
        int type = clipboardText.matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]") ? 1 : 0;
        return type;
    }

    static void runEmptyOnCreate() {
    }

    /**
     * Runs on the main thread; captures that arrive after the running flag is cleared are dropped
     * before any database work is queued.
     */
    private void runHandleNewClipboardItem(String text, int type) {
        Log.d(TAG, "Processing new clipboard item (Type: " + type + ")");
        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "FloatingWindowService received item but services are stopped. Ignoring.");
            return;
        }
        executorService.execute(() -> runProcessClipboardItem(text, type));
    }

    /**
     * Entry point for new text from any thread; null or empty text is dropped here, and everything
     * else is funnelled through the main looper before the running-flag check.
     */
    final void processNewClipboardItem(String text, int type) {
        if (text == null || text.isEmpty()) return;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> runHandleNewClipboardItem(text, type));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Moving to STARTED is what lets the LiveData observers begin delivering lists.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        if (intent != null) {
            // A sticky restart delivers a null intent, so the previous headless choice is kept in
            // that case.
            isHeadless = intent.getBooleanExtra(EXTRA_HEADLESS, false);
        }

        // If the stored flag says the services are off, the service stops and returns
        // START_NOT_STICKY, so the system does not restart it.
        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "FloatingWindowService started but not meant to be running. Stopping self.");
            stopSelf();
            return START_NOT_STICKY;
        }

        // After minimizing, mFloatingView is null, so a later non-headless start builds a fresh
        // window.
        if (!isHeadless && mFloatingView == null) {
            initializeFloatingWindow();
        }
        return START_STICKY;
    }

    private void initializeFloatingWindow() {
        Context themedContext = getThemedContext();
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        mFloatingView = inflater.inflate(R.layout.floating_window_layout, null);

        int layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mFloatingViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        // Anchored at the top-left, so x and y are pixel offsets from that corner; the window
        // opens 100 px down.
        mFloatingViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        mFloatingViewParams.x = 0;
        mFloatingViewParams.y = 100;

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, mFloatingViewParams);
        Log.d(TAG, "Floating window view added to WindowManager.");

        mRecyclerView = mFloatingView.findViewById(R.id.clipboard_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The service is passed as item-action and selection listener, so adapter events come back
        // to the callbacks below.
        mAdapter = new ClipboardItemAdapter(capturedItems, this, this, this);
        mRecyclerView.setAdapter(mAdapter);

        mNoteRecyclerView = mFloatingView.findViewById(R.id.note_recycler_view);
        mNoteRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoteAdapter = new NoteAdapter(capturedNotes, this, this, false, this);
        mNoteRecyclerView.setAdapter(mNoteAdapter);

        mTabLayout = mFloatingView.findViewById(R.id.floating_tab_layout);
        mTabLayout.addOnTabSelectedListener(new TabSelectedListener(this));

        // Both observers are bound to this service's lifecycle. They deliver only while it is
        // STARTED and are removed when it reaches DESTROYED.
        // They are added once: a window rebuilt after minimizing shows the same lists, which they
        // keep refilling in place.
        if (!listsObserved) {
            noteDao.getAllNotes().observe(this, notes -> runUpdateNotes(notes));
            clipboardDao.getAllClipboardEntries().observe(this, entries -> runUpdateClipboardItems(entries));
            listsObserved = true;
        }

        // Header buttons: close, minimize, settings, delete selected
        ImageView closeButton = mFloatingView.findViewById(R.id.fw_close_button);
        // Close delegates to ServiceManager.stopAllServices.
        closeButton.setOnClickListener(v -> runStopAllServices(v));

        ImageView minimizeButton = mFloatingView.findViewById(R.id.fw_minimize_button);
        // Minimize removes this window and starts BubbleService.
        minimizeButton.setOnClickListener(v -> runMinimizeToBubble(v));

        ImageView settingsButton = mFloatingView.findViewById(R.id.fw_settings_button);
        settingsButton.setOnClickListener(v -> runOpenSettings(v));

        ImageView deleteButton = mFloatingView.findViewById(R.id.fw_delete_button);
        // The delete button acts on whichever tab is selected.
        deleteButton.setOnClickListener(v -> runDeleteSelected(v));

        mFloatingView.setOnTouchListener(new FloatingViewTouchListener(this));
    }

    private void runItemDeletedToast() { Toast.makeText(this, "Item deleted", Toast.LENGTH_SHORT).show(); }
    private void runNoteDeletedToast() { Toast.makeText(this, "Note deleted", Toast.LENGTH_SHORT).show(); }
    /**
     * The count is the number of ids actually deleted (locked ones were skipped), and the
     * selection is cleared once more after the background delete.
     */
    private void runNotesDeletedToast(List deletedIds){Toast.makeText(this, deletedIds.size() + " notes deleted.", Toast.LENGTH_SHORT).show(); mNoteAdapter.clearSelections();}
    private void runItemsDeletedToast(List deletedIds){Toast.makeText(this, deletedIds.size() + " items deleted.", Toast.LENGTH_SHORT).show(); mAdapter.clearSelections();}

    /**
     * Static bridges that let other classes trigger these private operations on a given service
     * instance.
     */
    static void runDeleteClipboardItem(FloatingWindowService service, FloatingClipboardItem item) { service.runDeleteClipboardItem(item); }
    static void runToggleClipboardLock(FloatingWindowService service, FloatingClipboardItem item) { service.runToggleClipboardLock(item); }
    static void runMoveClipboardItemToNotes(FloatingWindowService service, FloatingClipboardItem item) { service.runMoveClipboardItemToNotes(item); }
    public static void runClipboardLockToast(FloatingWindowService service, ClipboardEntry entry) { service.runClipboardLockToast(entry); }

    /**
     * Runs on the executor; the toast is posted to the main looper because Toast must be shown
     * from a looper thread.
     */
    private void runDeleteClipboardItem(FloatingClipboardItem item){ clipboardDao.deleteByIds(Collections.singletonList(item.getId())); new Handler(Looper.getMainLooper()).post(() -> runItemDeletedToast()); }
    private void runDeleteNote(NoteEntry entry){ noteDao.delete(entry); new Handler(Looper.getMainLooper()).post(() -> runNoteDeletedToast()); }
    private void runClipboardLockToast(ClipboardEntry e){ if(e.isLocked()) Toast.makeText(this, "Item locked", Toast.LENGTH_SHORT).show(); else Toast.makeText(this, "Item unlocked", Toast.LENGTH_SHORT).show(); }

    /**
     * Re-reads the row by id so the flip uses the stored lock state; if the row is already gone,
     * nothing is written and no toast appears.
     */
    private void runToggleClipboardLock(FloatingClipboardItem item){ ClipboardEntry entry = clipboardDao.getClipboardEntryById(item.getId()); if (entry != null) { entry.setLocked(!entry.isLocked()); clipboardDao.update(entry); new Handler(Looper.getMainLooper()).post(() -> runClipboardLockToast(entry)); } }
    private void runNoteLockToast(NoteEntry e){ if(e.isLocked()) Toast.makeText(this, "Note locked", Toast.LENGTH_SHORT).show(); else Toast.makeText(this, "Note unlocked", Toast.LENGTH_SHORT).show(); }
    /**
     * Flips the passed note object itself and writes it back; the toast reads that same object.
     */
    private void runToggleNoteLock(NoteEntry entry){ entry.setLocked(!entry.isLocked()); noteDao.update(entry); new Handler(Looper.getMainLooper()).post(() -> runNoteLockToast(entry)); }
    private void runMovedToast(){ Toast.makeText(this, "Moved to notes", Toast.LENGTH_SHORT).show(); }

    /**
     * The note is inserted before the clipboard row is deleted, so a failure between the two steps
     * leaves a duplicate rather than losing the text.
     */
    private void runMoveClipboardItemToNotes(FloatingClipboardItem item){ NoteEntry entry = new NoteEntry(item.getTitle(), item.getContent(), System.currentTimeMillis(), item.isLocked()); noteDao.insert(entry); clipboardDao.deleteByIds(Collections.singletonList(item.getId())); new Handler(Looper.getMainLooper()).post(() -> runMovedToast()); }

    /**
     * Runs on the executor. Text that exactly matches a stored row refreshes that row instead of
     * adding a duplicate. The default title looks like "dd MMMM, yyyy | hh:mm a". With
     * title_format "text", the title is the first 30 characters, so a 45-character copy is cut to
     * 30 and a 10-character copy is kept whole.
     */
    private void runProcessClipboardItem(String newContent, int newType) {
        ClipboardEntry existingItem = clipboardDao.getClipboardEntryByContent(newContent);
        long currentTime = new Date().getTime();
        String dateTitle = new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault()).format(new Date(currentTime));
        SharedPreferences prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        if ("24h".equals(prefs.getString("timestamp_format", "12h"))) dateTitle = new SimpleDateFormat("dd MMMM, yyyy | HH:mm", Locale.getDefault()).format(new Date(currentTime));
        if ("text".equals(prefs.getString("title_format", "date"))) dateTitle = newContent.substring(0, Math.min(30, newContent.length()));

        if (existingItem != null) {
            updateExistingClipboardItem(existingItem, currentTime, dateTitle, newType);
        } else {
            insertNewClipboardItem(newContent, currentTime, dateTitle, newType);
        }
        // The follow-up action is read on the executor but applied on the main thread, because it
        // touches the window.
        new Handler(Looper.getMainLooper()).post(() -> runWhenCopied(prefs.getString("when_copied_action", "nothing")));
    }

    /**
     * After a capture is stored while the window shows, "minimize" and "close" do what the
     * window's minimize and close buttons do.
     */
    private void runWhenCopied(String action) { if (mFloatingView == null) return; if ("minimize".equals(action)) runMinimizeToBubble(null); else if ("close".equals(action)) runStopAllServices(null); }

    /**
     * Only the time, title and type change; the content, lock state and deletion time of the
     * existing row are kept.
     */
    private void updateExistingClipboardItem(ClipboardEntry item, long time, String title, int type) {
        item.setTimestamp(time);
        item.setTitle(title);
        item.setType(type);
        clipboardDao.update(item);
    }

    private void insertNewClipboardItem(String content, long time, String title, int type) {
        // New captures start unlocked, and their deletion time is filled in just below from the
        // auto_delete setting.
        ClipboardEntry newEntry = new ClipboardEntry(title, content, time, type, false, null);
        SharedPreferences prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        String autoDeleteDays = prefs.getString("auto_delete", "never");

        Long deletionTimestamp = calculateDeletionTimestamp(autoDeleteDays);
        newEntry.setDeletionTimestamp(deletionTimestamp);

        clipboardDao.insert(newEntry);
    }

    /**
     * Tab 0 is the clipboard list and any other tab is notes. Locked entries are filtered out, so
     * three selected items with one locked delete two, and the toast reports "2". If every
     * selected entry is locked, only the warning appears. The selection is cleared at once in
     * every case.
     */
    private void runDeleteSelected(View v) { if (mTabLayout.getSelectedTabPosition() == 0) { List<FloatingClipboardItem> items = mAdapter.getSelectedItems(); ArrayList<Long> ids = new ArrayList<>(); for(FloatingClipboardItem item : items) if(!item.isLocked()) ids.add(item.getId()); if(!ids.isEmpty()) executorService.execute(() -> runDeleteClipboardItemsByIds(ids)); else if(!items.isEmpty()) Toast.makeText(this, "Cannot delete locked items.", Toast.LENGTH_SHORT).show(); mAdapter.clearSelections(); } else { List<NoteEntry> items = mNoteAdapter.getSelectedItems(); ArrayList<Long> ids = new ArrayList<>(); for(NoteEntry item : items) if(!item.isLocked()) ids.add(item.getId()); if(!ids.isEmpty()) executorService.execute(() -> runDeleteNotesByIds(ids)); else if(!items.isEmpty()) Toast.makeText(this, "Cannot delete locked items.", Toast.LENGTH_SHORT).show(); mNoteAdapter.clearSelections(); } }

    /**
     * Background delete followed by a main-thread toast that also clears the note selection.
     */
    private void runDeleteNotesByIds(List<Long> ids){ noteDao.deleteByIds(ids); new Handler(Looper.getMainLooper()).post(() -> runNotesDeletedToast(ids)); }
    private void runDeleteClipboardItemsByIds(ArrayList<Long> ids){ clipboardDao.deleteByIds(ids); new Handler(Looper.getMainLooper()).post(() -> runItemsDeletedToast(ids)); }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context
     * rather than an activity.
     */
    private void runOpenSettings(View v){ Intent settingsIntent = new Intent(this, SettingsActivity.class); settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(settingsIntent); }
    /**
     * Nulling the view makes runWhenCopied and onSelectionModeChanged treat the window as gone;
     * the observers stay attached, so the lists keep updating while minimized.
     */
    private void runMinimizeToBubble(View v){ if (mFloatingView != null) { mWindowManager.removeView(mFloatingView); mFloatingView = null; } startService(new Intent(this, BubbleService.class)); Toast.makeText(this, "Minimized to bubble", Toast.LENGTH_SHORT).show(); }
    private void runStopAllServices(View v){ ServiceManager.stopAllServices(this); }
    /**
     * Rebuilds the shared list in DAO order and scrolls to the first row; while headless, the
     * adapter and view are null, so only the list is filled.
     */
    private void runUpdateClipboardItems(List<ClipboardEntry> entries){ capturedItems.clear(); for(ClipboardEntry entry : entries){ capturedItems.add(new FloatingClipboardItem(entry.getTitle(), entry.getContent(), entry.getTimestamp(), entry.getType(), entry.getId(), entry.isLocked())); } if (mAdapter != null) { mAdapter.notifyDataSetChanged(); } if (!capturedItems.isEmpty() && mRecyclerView != null) { mRecyclerView.scrollToPosition(0); } }
    /**
     * Same in-place refill for notes, without scrolling.
     */
    private void runUpdateNotes(List<NoteEntry> entries){ capturedNotes.clear(); capturedNotes.addAll(entries); if (mNoteAdapter != null) { mNoteAdapter.notifyDataSetChanged(); } }

    /**
     * Below Android 10, setting the primary clip fires this service's own listener, so the copied
     * text is captured again and its existing row gets a fresh timestamp and title.
     */
    @Override public void onCopyClick(FloatingClipboardItem item, int position){ if (item != null) { ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); ClipData clip = ClipData.newPlainText("Copied Text", item.getContent()); clipboard.setPrimaryClip(clip); Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show(); } }
    @Override public void onShareClick(FloatingClipboardItem item, int position){ if (item != null) { Intent shareIntent = new Intent(Intent.ACTION_SEND); shareIntent.setType("text/plain"); shareIntent.putExtra(Intent.EXTRA_TEXT, item.getContent()); shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); Intent chooser = Intent.createChooser(shareIntent, "Share via"); chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(chooser); } }
    /**
     * Database work for these item actions is queued on the executor rather than run on the main
     * thread.
     */
    @Override public void onDeleteClick(FloatingClipboardItem item, int position){ if (item != null) { executorService.execute(() -> runDeleteClipboardItem(item)); } }
    @Override public void onLockClick(FloatingClipboardItem item, int position){ if (item != null) { executorService.execute(() -> runToggleClipboardLock(item)); } }
    @Override public void onMoveClick(FloatingClipboardItem item, int position){ if (item != null) { executorService.execute(() -> runMoveClipboardItemToNotes(item)); } }
    @Override public void onCopyClick(NoteEntry note){ if (note != null) { ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); ClipData clip = ClipData.newPlainText("Copied Text", note.getContent()); clipboard.setPrimaryClip(clip); Toast.makeText(this, "Copied to clipboard", Toast.LENGTH_SHORT).show(); } }
    @Override public void onShareClick(NoteEntry note){ if (note != null) { Intent shareIntent = new Intent(Intent.ACTION_SEND); shareIntent.setType("text/plain"); shareIntent.putExtra(Intent.EXTRA_TEXT, note.getContent()); shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); Intent chooser = Intent.createChooser(shareIntent, "Share via"); chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(chooser); } }
    @Override public void onDeleteClick(NoteEntry note){ if (note != null) { executorService.execute(() -> runDeleteNote(note)); } }
    @Override public void onLockClick(NoteEntry note){ if (note != null) { executorService.execute(() -> runToggleNoteLock(note)); } }
    @Override public void onEditClick(NoteEntry note){}
    @Override public void onMoveClick(NoteEntry note){}
    /**
     * While selection mode is active, the delete button shows and the window becomes focusable;
     * leaving selection mode hides the button and makes the window unfocusable again.
     */
    @Override public void onSelectionModeChanged(boolean active){ if (mFloatingView != null) { ImageView delete = mFloatingView.findViewById(R.id.fw_delete_button); if (delete != null) { delete.setVisibility(active ? View.VISIBLE : View.GONE); } updateViewLayoutFlags(!active); } }
    @Override public void onSelectionChanged(int count){}
    /**
     * The service is only started, never bound.
     */
    @Override public IBinder onBind(Intent intent){ return null; }

    @Override public void onSharedPreferenceChanged(SharedPreferences p, String k){}

    /**
     * Reads notification_show once; stopForeground(true) also removes the notification.
     */
    private void updateNotificationVisibility() {
        SharedPreferences prefs = getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        boolean shouldShow = prefs.getBoolean("notification_show", true);
        if (shouldShow) {
            startForeground(1, NotificationHelper.createNotification(this));
        } else {
            stopForeground(true);
        }
    }

    /**
     * Passing true sets FLAG_NOT_FOCUSABLE and false clears it; with no window shown this does
     * nothing.
     */
    private void updateViewLayoutFlags(boolean isInteractive) {
        if (mFloatingView != null) {
            if (isInteractive) {
                mFloatingViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                mFloatingViewParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            mWindowManager.updateViewLayout(mFloatingView, mFloatingViewParams);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
        // DESTROYED removes both LiveData observers, so no list updates arrive after this point.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        if (mFloatingView != null) { mWindowManager.removeView(mFloatingView); }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopServiceReceiver);
        if (mClipboardManager != null && mClipChangedListener != null) { mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener); }
        getSharedPreferences(android.preference.PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        // Clearing the flag makes later broadcasts and restarts bail out in
        // runHandleNewClipboardItem and onStartCommand.
        ServiceStateUtil.setClipboardServiceRunning(this, false);
        stopForeground(true);
        NotificationHelper.dismissNotification(this);
        // Any bubble started by minimizing is stopped along with this service.
        stopService(new Intent(this, BubbleService.class));
        // shutdown lets already-queued database tasks finish, but rejects new ones.
        if (executorService != null) { executorService.shutdown(); }
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
