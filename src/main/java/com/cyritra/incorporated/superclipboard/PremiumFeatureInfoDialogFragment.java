/*
 * Shows a feature name and description from its arguments, opens the purchase dialog from its
 * button, and watches the premium preferences file from onStart to onStop. When the user is marked
 * premium, the write to that file fires onSharedPreferenceChanged. That callback reports the
 * current state to the listener and closes this dialog.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Tells what a premium feature does and leads to the Pro purchase. While it shows, a change of
 * the premium state reaches its listener and closes it.
 */
public class PremiumFeatureInfoDialogFragment extends DialogFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String ARG_NAME = "feature_name";
    private static final String ARG_DESCRIPTION = "feature_description";

    public interface OnPremiumStatusChangedListener {
        void onPremiumStatusChanged(boolean isPremium);
    }

    /**
     * A plain field rather than an argument, so a dialog recreated by the system has no listener
     * until it is set again. A null listener is skipped.
     */
    private OnPremiumStatusChangedListener listener;

    /**
     * Name and description go into the arguments bundle so they survive recreation. onCreateView
     * reads them with requireArguments, which throws if this factory was bypassed.
     */
    public static PremiumFeatureInfoDialogFragment newInstance(String featureName, String description) {
        PremiumFeatureInfoDialogFragment dialog = new PremiumFeatureInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, featureName);
        args.putString(ARG_DESCRIPTION, description);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnPremiumStatusChangedListener(OnPremiumStatusChangedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.premium_feature_info, container, false);
        ((TextView) view.findViewById(R.id.premium_feature_name)).setText(requireArguments().getString(ARG_NAME));
        ((TextView) view.findViewById(R.id.premium_feature_description)).setText(requireArguments().getString(ARG_DESCRIPTION));
        // Shown on the parent manager, so the purchase dialog stays open after this dialog closes
        // on the premium change.
        view.findViewById(R.id.premium_get_pro_button).setOnClickListener(v -> new PurchaseProDialogFragment().show(getParentFragmentManager(), "PurchaseProDialog"));
        view.findViewById(R.id.premium_close_button).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the dialog is started. Any key change in that file reaches the
        // callback, since the key is not checked.
        PremiumStatusUtil.preferences(requireContext()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        PremiumStatusUtil.preferences(requireContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (listener != null) listener.onPremiumStatusChanged(PremiumStatusUtil.isPremiumUser(requireContext()));
        // dismissAllowingStateLoss avoids the exception that a plain dismiss throws once state has
        // been saved.
        dismissAllowingStateLoss();
    }
}
