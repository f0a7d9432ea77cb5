/*
 * Launches HomeActivity, runs pending main-looper work, then prints the title and every visible
 * non-empty text in the window's views. It then does the same for each dialog fragment that has a
 * dialog.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: launches HomeActivity under Robolectric, as the launcher would, and prints
 * what its screen shows. Left out of the test run; README names the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling runs work posted during setup before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("HomeActivity (" + home.getTitle() + "):");
        print(home.getWindow().getDecorView(), "  ");
        for (Fragment fragment : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("  On top, " + fragment.getClass().getSimpleName() + ":");
                print(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "    ");
            }
        }
    }

    private static void print(View view, String indent) {
        // Returning here skips the whole subtree, so children of a hidden or gone view are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and other TextView subclasses are printed too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent, so the output lists texts flat rather than by nesting
            // depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
