/*
 * Shows a floating bubble as an overlay window for as long as the service runs. onCreate inflates
 * the bubble, places it at a position saved in the "bubble_prefs" preferences, adds it to the
 * WindowManager and registers two receivers: a local one for new-clipboard-item broadcasts and a
 * system one for the stop action. onDestroy removes the view and unregisters both receivers, so it
 * relies on onCreate having finished. Tapping the bubble starts FloatingWindowService and stops
 * this service, a long press opens HomeActivity, and touches go to a BubbleTouchListener built
 * with this service.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BubbleService extends Service {

    WindowManager mWindowManager;
    public View mBubbleView;
    WindowManager.LayoutParams mBubbleViewParams;
    /**
     * Both receivers exist as soon as the service object does; onCreate registers them and
     * onDestroy unregisters them.
     */
    private BroadcastReceiver mBroadcastReceiver = new ServiceActionReceiver(0);
    private BroadcastReceiver mStopServiceReceiver = new ActionBroadcastReceiver(0, this);

    SharedPreferences mSharedPreferences;

    /**
     * Screen size in pixels, read once in onCreate and not refreshed anywhere in this class.
     */
    int screenHeight;
    int screenWidth;

    /**
     * new Handler() binds to the looper of the thread that creates it, which for a service field
     * is the main thread; this class itself never posts to it or sets the flag.
     */
    Handler longPressHandler = new Handler();
    public boolean isLongPressed = false;

    private static final String TAG = "BubbleService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "BubbleService onCreate - ENTRY");

        // The private "bubble_prefs" file holds the bubble's last position under bubble_x and
        // bubble_y.
        mSharedPreferences = getSharedPreferences("bubble_prefs", Context.MODE_PRIVATE);

        mBubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // The bubble is not focusable, so keyboard input stays with the app beneath it, and it is
        // not touch-modal, so touches outside the bubble go to other windows; an overlay of this
        // type needs the overlay permission, or addView below fails.
        mBubbleViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSPARENT);

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner; with no saved
        // values the bubble starts at x 0, y 100.
        mBubbleViewParams.gravity = Gravity.TOP | Gravity.LEFT;

        mBubbleViewParams.x = mSharedPreferences.getInt("bubble_x", 0);
        mBubbleViewParams.y = mSharedPreferences.getInt("bubble_y", 100);

        mWindowManager.addView(mBubbleView, mBubbleViewParams);
        Log.d(TAG, "Bubble view added to WindowManager.");

        // Register broadcast receiver for clipboard capture
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter(ClipboardAccessibilityService.ACTION_NEW_CLIPBOARD_ITEM));

        // Register broadcast receiver for stopping the service
        IntentFilter filter = new IntentFilter("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            ServiceUtils.ServiceStarter.registerReceiverCompat(this, mStopServiceReceiver, filter);
        } else {
            registerReceiver(mStopServiceReceiver, filter);
        }


        // A tap hands over to the floating window: that service is started first, and stopSelf
        // then leads to onDestroy, which removes the bubble view.
        mBubbleView.setOnClickListener(v -> startFloatingAndStop(v));

        // Returning true consumes the long press, so no click is delivered after it.
        mBubbleView.setOnLongClickListener(v -> goHome(v));

        mBubbleView.setOnTouchListener(new BubbleTouchListener(this));

        Log.d(TAG, "BubbleService onCreate - EXIT");
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "BubbleService onDestroy - ENTRY");
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
        if (mBubbleView != null) {
            mWindowManager.removeView(mBubbleView);
        }
        // Both unregister calls assume that onCreate got past the registrations;
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mStopServiceReceiver);
        Log.d(TAG, "BubbleService onDestroy - EXIT");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand called with flags: " + flags + ", startId: " + startId + " - ENTRY");

        // The bubble stays only while ServiceStateUtil reports the clipboard service as running,
        // and otherwise stops itself at once; either way, START_NOT_STICKY means the system won't
        // recreate the service after killing it.
        if (!ServiceStateUtil.isClipboardServiceRunning(this)) {
            Log.d(TAG, "BubbleService started but not meant to be running. Stopping self.");
            stopSelf();
            Log.d(TAG, "onStartCommand - EXIT (not sticky, stopping self)");
            return START_NOT_STICKY;
        }

        Log.d(TAG, "onStartCommand - EXIT (sticky)");
        return START_NOT_STICKY;
    }

    private void updateViewLayoutFlags(boolean isKeyboardShowing) {
        if (mBubbleView != null) {
            if (isKeyboardShowing) {
                mBubbleViewParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mBubbleViewParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mBubbleViewParams.flags &= ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            } else {
                mBubbleViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                mBubbleViewParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                mBubbleViewParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            }
            mWindowManager.updateViewLayout(mBubbleView, mBubbleViewParams);
        }
    }


    private void startFloatingAndStop(View v) {
        Intent startFloatingIntent = new Intent(this, FloatingWindowService.class);
        startService(startFloatingIntent);
        stopSelf(); // Stop the BubbleService
    }

    private boolean goHome(View v1) {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK is needed to start an activity from a service, and CLEAR_TASK removes any
        // activities already in that task, so HomeActivity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        return true;
    }
}
