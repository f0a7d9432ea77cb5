/*
 * Asks the user to choose automatic or manual capture and stores the choice as "auto" or "manual"
 * under capture_method in the default shared preferences. The dialog can't be closed with the back
 * button or by touching outside it, so it closes only through one of its two buttons, each of
 * which saves the choice and then dismisses. The static select methods let other code in the
 * package make the same choices on a given fragment.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

public class CaptureMethodDialogFragment extends DialogFragment {

    public static final String TAG = "CaptureMethodDialog";
    private static final String PREF_CAPTURE_METHOD = "capture_method";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.capture_method, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View autoCaptureBtn = view.findViewById(R.id.auto_capture_button);
        View manualCaptureBtn = view.findViewById(R.id.manual_capture_button);

        autoCaptureBtn.setOnClickListener(v -> autoCaptureSelected(v));
        manualCaptureBtn.setOnClickListener(v -> manualCaptureSelected(v));
    }

    /**
     * Package-level entry points that run the private handlers; the view argument is passed
     * through and never read.
     */
    static void selectAutoCapture(CaptureMethodDialogFragment fragment, View view) {
        fragment.autoCaptureSelected(view);
    }

    static void selectManualCapture(CaptureMethodDialogFragment fragment, View view) {
        fragment.manualCaptureSelected(view);
    }

    private void autoCaptureSelected(View view) {
        saveCaptureMethod("auto");
        dismiss();
    }

    private void manualCaptureSelected(View view) {
        saveCaptureMethod("manual");
        dismiss();
    }

    /**
     * apply writes asynchronously, so readers of the same preferences see the value at once, while
     * it reaches disk later; without a context nothing is saved, yet the caller still dismisses.
     */
    private void saveCaptureMethod(String method) {
        if (getContext() != null) {
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString(PREF_CAPTURE_METHOD, method)
                    .apply();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Example: a 720-pixel-wide display gives a dialog 648 pixels wide, with the
                // height wrapping the content.
                int width = (int) (displayMetrics.widthPixels * 0.9);
                window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                // A transparent window background, together with dialog_background on the root
                // view, lets that drawable define the dialog's visible shape.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (getView() != null) {
                    getView().setBackgroundResource(R.drawable.dialog_background);
                }
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This covers the back button, and setCanceledOnTouchOutside(false) in onStart covers
        // touches outside the dialog.
        setCancelable(false); // Prevent dismissal by back button
    }
}
