/*
 * Preference screen that locks premium settings for non-premium users, shows an info dialog in
 * place of their normal editor, and backs up or restores clipboard and note entries as JSON.
 * Export and import each start with a system document picker, and onActivityResult sends the
 * chosen URI to performExport or performImport according to the request code. Export builds and
 * writes the JSON on a new single-thread executor using appContext. Import reads the file on the
 * calling thread, then parses it and inserts rows on a worker. Both report back by posting
 * SettingsRunnable or lambdas to the activity's UI thread, and they skip this step if the fragment
 * has lost its activity by then.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import java.util.concurrent.Executors;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, PremiumFeatureInfoDialogFragment.OnPremiumStatusChangedListener {

    /**
     * Request codes for the two pickers; onActivityResult tells the results apart only by these
     * values, so they must stay different.
     */
    private static final int REQUEST_CODE_EXPORT_DATABASE = 1;
    private static final int REQUEST_CODE_IMPORT_DATABASE = 2;
    /**
     * The premium branch of onCreatePreferences compares summaries against this exact text before
     * clearing them.
     */
    private static final String PREMIUM_SUMMARY = "Premium feature: Purchase Pro to unlock";
    /**
     * Taken while attached, for the export's worker, which may still run after the user leaves.
     */
    private Context appContext;

    /**
     * Only asks the system to create a document named superclipboard_backup.json; nothing is
     * written until the URI comes back through onActivityResult with REQUEST_CODE_EXPORT_DATABASE.
     */
    private void exportDatabase() {
        Log.d("SettingsFragment", "exportDatabase() called");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        intent.putExtra(Intent.EXTRA_TITLE, "superclipboard_backup.json");
        startActivityForResult(intent, REQUEST_CODE_EXPORT_DATABASE);
        Log.d("SettingsFragment", "Intent for JSON export launched.");
    }

    /**
     * These static bridges let the worker lambdas and SettingsRunnable reach the private methods
     * below.
     */
    public static void runExport(SettingsFragment fragment, Uri uri) {
        fragment.exportToUri(uri);
    }

    public static void runImport(SettingsFragment fragment, StringBuilder content) {
        fragment.importFromJson(content);
    }

    public static void runExportSuccess(SettingsFragment fragment) {
        fragment.showExportSuccess();
    }

    public static void runExportFailure(SettingsFragment fragment, Exception e) {
        fragment.showExportFailure(e);
    }

    /**
     * Opens a JSON picker; the file is read only after onActivityResult returns its URI with
     * REQUEST_CODE_IMPORT_DATABASE.
     */
    private void importDatabase() {
        Log.d("SettingsFragment", "importDatabase() called");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        startActivityForResult(intent, REQUEST_CODE_IMPORT_DATABASE);
        Log.d("SettingsFragment", "Intent for JSON import launched.");
    }

    public static void runImportFailure(SettingsFragment fragment) {
        fragment.showImportFailure();
    }

    private void showExportSuccess() {
        Toast.makeText(getContext(), "Export successful!", Toast.LENGTH_SHORT).show();
    }

    private void showExportFailure(Exception e) {
        Toast.makeText(getContext(), "Export failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the export executor. It loads the export lists from both DAOs and builds one object
     * with a clipboard array and a notes array. Clipboard items carry a type field that notes
     * lack, which matches what importFromJson requires for each kind, so a key renamed here must
     * be renamed there as well.
     */
    private void exportToUri(Uri uri) {
        // Uses appContext rather than getContext(), because getContext() returns null once the
        // fragment is detached while this worker is still running.
        AppDatabase db = AppDatabase.getDatabase(appContext);
        java.util.List<ClipboardEntry> clipboardEntries = db.clipboardDao().getAllEntriesForExport();
        java.util.List<NoteEntry> notesEntries = db.noteDao().getAllNotesForExport();

        try {
            org.json.JSONObject backup = new org.json.JSONObject();

            // Export Clipboard Entries
            org.json.JSONArray clipboardArray = new org.json.JSONArray();
            for (ClipboardEntry entry : clipboardEntries) {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("title", entry.getTitle());
                jsonObject.put("content", entry.getContent());
                jsonObject.put("timestamp", entry.getTimestamp());
                jsonObject.put("type", entry.getType());
                jsonObject.put("isLocked", entry.isLocked());
                clipboardArray.put(jsonObject);
            }
            backup.put("clipboard", clipboardArray);

            // Export Note Entries
            org.json.JSONArray notesArray = new org.json.JSONArray();
            for (NoteEntry entry : notesEntries) {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("title", entry.getTitle());
                jsonObject.put("content", entry.getContent());
                jsonObject.put("timestamp", entry.getTimestamp());
                jsonObject.put("isLocked", entry.isLocked());
                notesArray.put(jsonObject);
            }
            backup.put("notes", notesArray);

            // Both streams are closed even if the write throws, and any IOException from opening
            // or writing goes to the catch below. The writer uses the platform default charset.
            try (java.io.OutputStream outputStream = appContext.getContentResolver().openOutputStream(uri);
                 java.io.OutputStreamWriter writer = new java.io.OutputStreamWriter(outputStream)) {
                // toString(4) indents nested values by four spaces, which only affects how the
                // file looks; import ignores the whitespace.
                writer.write(backup.toString(4));
            }
            // If the user has left the screen, getActivity() is null and the success toast is
            // simply dropped.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new SettingsRunnable(this, 0));
            }
        } catch (org.json.JSONException | java.io.IOException e) {
            // Only JSONException and IOException are caught here and turned into a failure toast
            // carrying the exception message.
            Log.e("SettingsFragment", "Error during JSON export", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> runExportFailure(this, e));
            }
        }
    }

    private void showImportSuccess(int clipboardCount, int noteCount) {
        Toast.makeText(getContext(), "Import successful! Merged " + clipboardCount + " clips and " + noteCount + " notes.", Toast.LENGTH_LONG).show();
    }

    private void showImportFailure() {
        Toast.makeText(getContext(), "Import failed: Invalid backup file.", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs on the import executor. A missing clipboard or notes key is skipped, but an entry that
     * lacks any of the required fields throws JSONException. Entries inserted before that point
     * are not rolled back here. Each entry goes to its DAO's insert with no lookup of existing
     * rows, and the counts report how many entries were read and inserted.
     */
    private void importFromJson(StringBuilder content) {
        try {
            org.json.JSONObject backup = new org.json.JSONObject(content.toString());
            AppDatabase db = AppDatabase.getDatabase(getContext());
            ClipboardDao clipboardDao = db.clipboardDao();
            NoteDao noteDao = db.noteDao();

            int clipboardCount = 0;
            int noteCount = 0;

            if (backup.has("clipboard")) {
                org.json.JSONArray clipboardArray = backup.getJSONArray("clipboard");
                for (int i = 0; i < clipboardArray.length(); i++) {
                    org.json.JSONObject jsonObject = clipboardArray.getJSONObject(i);
                    // The timestamp is read as a long and the type as an int, matching what
                    // exportToUri wrote; the last constructor argument is null for every imported
                    // clip.
                    ClipboardEntry entry = new ClipboardEntry(
                            jsonObject.getString("title"),
                            jsonObject.getString("content"),
                            jsonObject.getLong("timestamp"),
                            jsonObject.getInt("type"),
                            jsonObject.getBoolean("isLocked"),
                            null
                    );
                    clipboardDao.insert(entry);
                    clipboardCount++;
                }
            }

            if (backup.has("notes")) {
                org.json.JSONArray notesArray = backup.getJSONArray("notes");
                for (int i = 0; i < notesArray.length(); i++) {
                    org.json.JSONObject jsonObject = notesArray.getJSONObject(i);
                    NoteEntry entry = new NoteEntry(
                            jsonObject.getString("title"),
                            jsonObject.getString("content"),
                            jsonObject.getLong("timestamp"),
                            jsonObject.getBoolean("isLocked")
                    );
                    noteDao.insert(entry);
                    noteCount++;
                }
            }
            // The counters change inside the loops, so final copies are needed before the lambda
            // can capture them.
            final int finalClipboardCount = clipboardCount;
            final int finalNoteCount = noteCount;
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> showImportSuccess(finalClipboardCount, finalNoteCount));
            }

        } catch (org.json.JSONException e) {
            // A file with the wrong shape also lands here, for example when clipboard holds
            // something other than an array, and the user sees the invalid-file toast instead of
            // the exception message.
            Log.e("SettingsFragment", "Error parsing JSON backup", e);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new SettingsRunnable(this, 1));
            }
        }
    }

    /**
     * Takes the application context on the main thread before the handoff, because the worker
     * needs a context that stays valid after the fragment goes away. A detached fragment returns
     * silently, with no toast.
     */
    private void performExport(Uri uri) {
        if (getContext() == null) return;
        appContext = getContext().getApplicationContext();
        Executors.newSingleThreadExecutor().execute(() -> runExport(this, uri));
    }

    /**
     * The whole file is read on the calling thread, and only the parsing and inserts move to a
     * worker. Read errors are reported directly with their message.
     */
    private void performImport(Uri uri) {
        if (getContext() == null) return;
        try {
            StringBuilder content = new StringBuilder();
            try (java.io.InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                 java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line breaks and the lines are joined with nothing between
                    // them. The JSON stays intact because the exported text escapes newlines
                    // inside strings, and the parser ignores whitespace between tokens.
                    content.append(line);
                }
            }

            // content is not changed after this point, so the worker can read it without further
            // coordination.
            Executors.newSingleThreadExecutor().execute(() -> runImport(this, content));
        } catch (java.io.IOException e) {
            Log.e("SettingsFragment", "Error reading JSON file", e);
            Toast.makeText(getContext(), "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Registers this fragment as the dialog's listener so that the dialog can call
     * onPremiumStatusChanged and refresh this screen.
     */
    private void showPremiumFeatureInfoDialog(String featureName, String description) {
        PremiumFeatureInfoDialogFragment dialog = PremiumFeatureInfoDialogFragment.newInstance(featureName, description);
        dialog.setOnPremiumStatusChangedListener(this);
        dialog.show(getParentFragmentManager(), "PremiumFeatureInfoDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker closed without a choice returns a result other than RESULT_OK or null data, and
        // both cases end in the cancelled toast.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                Toast.makeText(getContext(), "Failed to get file URI.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Any other request code that arrives with OK data is ignored without a message.
            if (requestCode == REQUEST_CODE_EXPORT_DATABASE) {
                performExport(uri);
            } else if (requestCode == REQUEST_CODE_IMPORT_DATABASE) {
                performImport(uri);
            }
        } else {
            Toast.makeText(getContext(), "Operation cancelled.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inflates the screen again on every call, including calls from onPremiumStatusChanged, so
     * each run starts from the XML state. For every premium key it then either locks the
     * preference (premium summary, copying off, a star after the title) or restores its normal
     * summary.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        ListPreference whenCopiedPref = findPreference("when_copied_action");
        ListPreference titleFormatPref = findPreference("title_format");
        ListPreference timestampFormatPref = findPreference("timestamp_format");
        ListPreference autoDeletePref = findPreference("auto_delete");
        ListPreference themeColorPref = findPreference("theme_color");
        Preference importDbPref = findPreference("import_database");
        Preference exportDbPref = findPreference("export_database");

        // The premium status is read once here and used for every key in the loop below.
        boolean isPremiumUser = PremiumStatusUtil.isPremiumUser(requireContext());
        Log.d("SettingsFragment", "Is Premium User: " + isPremiumUser);

        // This list is repeated in onDisplayPreferenceDialog; a key added to only one list gets
        // the star and summary without the dialog, or the dialog without the marking.
        String[] premiumKeys = {"capture_method", "when_copied_action", "title_format", "timestamp_format", "auto_delete", "theme_color", "import_database", "export_database"};

        for (String key : premiumKeys) {
            Preference pref = findPreference(key);
            if (pref != null) {
                if (!isPremiumUser) {
                    pref.setSummary(PREMIUM_SUMMARY);
                    if (pref.isCopyingEnabled()) {
                        pref.setCopyingEnabled(false);
                    }
                    // Ensure click listener is still active for premium dialog
                    if ("import_database".equals(key) || "export_database".equals(key)) {
                        pref.setOnPreferenceClickListener(this);
                    }

                    // Append star to title
                    Drawable star = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_star_black_24dp);
                    if (star != null) {
                        star.setBounds(0, 0, star.getIntrinsicWidth(), star.getIntrinsicHeight());
                        // The title gets two spaces appended, and the span covers only the last
                        // one, so one plain space separates the title from the star image.
                        SpannableString originalTitle = new SpannableString(pref.getTitle() + "  ");
                        originalTitle.setSpan(new ImageSpan(star, ImageSpan.ALIGN_BOTTOM), originalTitle.length() - 1, originalTitle.length(), 0);
                        if (!TextUtils.equals(originalTitle, pref.getTitle())) {
                            pref.setTitle(originalTitle);
                        }
                    }

                } else {
                    // Premium user: enable preferences and remove premium summary if it's still there
                    if (!pref.isEnabled()) { // Check if it needs to be enabled
                       pref.setEnabled(true);
                    }
                    // Check if summary is premium summary and clear it
                    if (pref.getSummary() != null && pref.getSummary().equals(PREMIUM_SUMMARY)) {
                        pref.setSummary(null);
                    }

                    // Restore the regular summaries for premium users
                    if (pref instanceof ListPreference) {
                        ListPreference listPref = (ListPreference) pref;
                        if ("when_copied_action".equals(key)) {
                            listPref.setSummary(R.string.summary);
                        } else if ("capture_method".equals(key)) {
                            listPref.setSummary(R.string.pref_capture_method_summary);
                        } else if ("title_format".equals(key)) {
                            listPref.setSummary(R.string.summary_title_format);
                        } else if ("timestamp_format".equals(key)) {
                            listPref.setSummary(R.string.summary_timestamp_format);
                        } else if ("auto_delete".equals(key)) {
                            listPref.setSummary(R.string.summary_auto_delete);
                        } else if ("theme_color".equals(key)) {
                            listPref.setSummary(R.string.summary_theme_color);
                        }
                    } else if ("import_database".equals(key)) {
                        pref.setSummary(R.string.summary_import_database);
                    } else if ("export_database".equals(key)) {
                        pref.setSummary(R.string.summary_export_database);
                    }
                }

                 // Ensure click listeners are set for import/export, applicable to both premium and non-premium for UI handling
                if ("import_database".equals(key) || "export_database".equals(key)) {
                     pref.setOnPreferenceClickListener(this);
                }
            }
        }

        // Handle manual mode disabled specifically
        boolean manualModeDisabled = PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("manual_mode_disabled", false);
        Preference capturePref = findPreference("capture_method");
        if (capturePref != null && manualModeDisabled) {
            // Manual mode is unavailable, so the preference is disabled
            if (capturePref.isEnabled()) { // Check if it's not already disabled
                capturePref.setEnabled(false);
            }
            capturePref.setSummary("Manual mode is not available on this device because the \"Display over other apps\" feature is not supported.");
        }
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        String key = preference.getKey();

        String[] premiumKeys = {"capture_method", "when_copied_action", "title_format", "timestamp_format", "auto_delete", "theme_color", "import_database", "export_database"};
        boolean isPremiumFeature = false;
        for (String pKey : premiumKeys) {
            if (pKey.equals(key)) {
                isPremiumFeature = true;
                break;
            }
        }

        // For a locked key the premium info dialog is shown and super is not called, so the normal
        // editor never opens. Every other key goes to the default dialog at the end.
        if (isPremiumFeature && !PremiumStatusUtil.isPremiumUser(requireContext())) {
            // replace removes the suffix wherever it appears, but the two trailing characters
            // added with the star remain in featureName.
            String featureName = preference.getTitle().toString().replace(" (Premium)","");
            String description = "Unlock the '" + featureName + "' feature and many more by purchasing Super Clipboard Pro.";
            String detailedDescription;
            switch (key) {
                case "capture_method": detailedDescription = "Choose between automatic background capture or manual capture with a floating window. This is a premium feature."; break;
                case "when_copied_action": detailedDescription = "Control what happens when you copy text, like minimizing the floating window or closing it. This is a premium feature."; break;
                case "title_format": detailedDescription = "Customize the format of titles for your copied items. This is a premium feature."; break;
                case "timestamp_format": detailedDescription = "Choose how timestamps are displayed for your copied items. This is a premium feature."; break;
                case "auto_delete": detailedDescription = "Automatically delete old clipboard items after a set period. This is a premium feature."; break;
                case "theme_color": detailedDescription = "Personalize your app's look with a variety of theme colors. This is a premium feature."; break;
                case "import_database": detailedDescription = "Import your clipboard data from a previously exported file. This is a premium feature."; break;
                case "export_database": detailedDescription = "Export your clipboard data to a file for backup or transfer. This is a premium feature."; break;
                default: detailedDescription = description;
            }
            showPremiumFeatureInfoDialog(featureName, detailedDescription);
            // Do not call super.onDisplayPreferenceDialog(preference) if dialog is shown
            return;
        }
        // For non-premium features or premium users, proceed with default behavior
        super.onDisplayPreferenceDialog(preference);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if ("export_database".equals(key)) {
            if (!PremiumStatusUtil.isPremiumUser(requireContext())) {
                showPremiumFeatureInfoDialog("Export Database", "Export your clipboard data to a file for backup or transfer. This is a premium feature.");
                return true; // Event handled
            }
            exportDatabase();
            return true; // Event handled
        } else if ("import_database".equals(key)) {
            if (!PremiumStatusUtil.isPremiumUser(requireContext())) {
                showPremiumFeatureInfoDialog("Import Database", "Import your clipboard data from a previously exported file. This is a premium feature.");
                return true; // Event handled
            }
            importDatabase();
            return true; // Event handled
        }
        return false;
    }

    @Override
    public void onPremiumStatusChanged(boolean isPremium) {
        // Re-run the preference setup logic which now has the correct (new) premium status
        onCreatePreferences(getArguments(), getPreferenceScreen().getKey());
    }
}
