/*
 * Builds the About dialog: onCreateView inflates the layout, and onViewCreated fills in the title,
 * subtitle, description and version text and starts a fade on the image that never stops on its
 * own. onDestroyView cancels that fade. onCreateDialog clears the window background so that only
 * the layout's own drawing shows, and onStart then sizes the window to 90% of the screen width.
 * The OK button only dismisses the dialog.
 */
package com.cyritra.incorporated.superclipboard;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class AboutDialogFragment extends DialogFragment {

    /**
     * Kept so that onDestroyView can cancel the animator started in onViewCreated; it stays null
     * until a view has been created.
     */
    private ObjectAnimator fadeAnimation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = view.findViewById(R.id.about_title);
        TextView subtitleTextView = view.findViewById(R.id.about_subtitle);
        TextView descriptionTextView = view.findViewById(R.id.about_description);
        TextView versionTextView = view.findViewById(R.id.about_version);
        Button okButton = view.findViewById(R.id.about_ok_button);
        android.widget.ImageView aboutImageView = view.findViewById(R.id.about_image);

        // Set title based on premium status
        if (PremiumStatusUtil.isPremiumUser(requireContext())) {
            titleTextView.setText("Super Clipboard Pro");
        } else {
            titleTextView.setText(getString(R.string.app_name));
        }

        subtitleTextView.setText("Copy & paste");
        descriptionTextView.setText("Your ultimate clipboard management tool. Seamlessly copy, paste, and organize your text and media across applications.");

        // Get app version
        try {
            PackageManager packageManager = requireContext().getPackageManager();
            // Flags 0 asks for no extra package data, since only versionName is read; the label is
            // the about_version string with the name appended directly, so any separator must be
            // part of that string.
            PackageInfo packageInfo = packageManager.getPackageInfo(requireContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            versionTextView.setText(getString(R.string.about_version) + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionTextView.setText(getString(R.string.about_version) + "N/A");
        }

        // Load the drawable for the image view
        aboutImageView.setImageResource(R.drawable.power);

        // Start the fade animation
        ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(aboutImageView, "alpha", 0.0f, 1.0f);
        fadeAnimation.setDuration(1000); // 1 second duration
        fadeAnimation.setRepeatCount(ObjectAnimator.INFINITE); // Loop infinitely
        fadeAnimation.setRepeatMode(ObjectAnimator.REVERSE); // Reverse on each repeat for fade in/out
        fadeAnimation.start();
        this.fadeAnimation = fadeAnimation;

        okButton.setOnClickListener(v -> dismissDialog(v));
    }

    @Override
    public void onDestroyView() {
        // The pulse repeats forever, so it ends with the view that it animates.
        if (fadeAnimation != null) fadeAnimation.cancel();
        super.onDestroyView();
    }

    private void dismissDialog(View view) {
        dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // A transparent window background lets only the inflated layout's own shape and
            // background be seen.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Example: on a 1080-pixel-wide screen the dialog is 972 pixels wide, and its height
            // wraps the content; this is done in onStart, once the dialog window exists.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
