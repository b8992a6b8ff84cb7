/*
 * When the "SHAKE_INFO_SWITCH" config is on, tracks the resumed activity through lifecycle
 * callbacks and listens to the accelerometer. A hard enough shake opens a full-screen, scrollable
 * dialog that shows the current activity's class name and its support-fragment tree.
 * registerShakeListener must run first; it installs the callbacks and the sensor listener once per
 * process. The three static fields are state shared by the callbacks, the sensor listener and
 * getActivityInfo, which walks each FragmentManager recursively and indents each name by its
 * depth.
 */
package io.prinevel.cube.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;
import com.obveren.core.utils.exception.ExceptionReporter;

import java.util.List;

/**
 * 摇一摇打印栈信息
 */
public class ShakeInfoOverlay {

    /**
     * Set before anything is registered, so if registration throws, later calls still do not retry
     * it.
     */
    private static boolean lifecycleRegistered;

    /**
     * Holds the activity from its onActivityResumed until its own onActivityPaused;
     * getActivityInfo may also fill it from AppContext.
     */
    private static Activity currentActivity;

    /**
     * True from dialog.show() until the dialog is dismissed; while it is true, further shakes open
     * nothing.
     */
    private static boolean dialogShowing;

    public static void registerShakeListener(final Application application) {
        // With the switch off, nothing is registered and lifecycleRegistered stays false, so a
        // later call with the switch on can still register.
        if (!LocalConfig.getBoolean("SHAKE_INFO_SWITCH")) {
            return;
        }

        try {
            if (!lifecycleRegistered) {
                lifecycleRegistered = true;
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        currentActivity = activity;
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        // Clears only if the pausing activity is still the stored one, so a late
                        // pause from an older activity cannot wipe the newer one.
                        if (currentActivity == activity) {
                            currentActivity = null;
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {

                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {

                    }
                });

                SensorManager sensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
                SensorEventListener sensorEventListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent event) {
                        // Sums the absolute x and y acceleration in m/s² and ignores z; for
                        // example x=18 and y=-15 give 33 and trigger, while gravity alone on one
                        // axis (about 9.8) never does.
                        if (Math.abs(event.values[0]) + Math.abs(event.values[1]) > 30) {
                            if (currentActivity != null && !dialogShowing) {
                                // Set before the dialog is built, so sensor events that arrive
                                // while it is open are ignored.
                                dialogShowing = true;
                                Dialog dialog = new Dialog(currentActivity);

                                ScrollView scrollView = new ScrollView(currentActivity);
                                TextView tv = new TextView(currentActivity);
                                tv.setText(getActivityInfo());
                                tv.setTextColor(Color.BLACK);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                                scrollView.addView(tv);

                                dialog.setContentView(scrollView);
                                // Makes the dialog window fill the screen in both directions.
                                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT);
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // Resetting here lets the next shake open a new dialog.
                                        dialogShowing = false;
                                    }
                                });
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int accuracy) {

                    }
                };
                // sampling period given in microseconds
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        70);
            }
        } catch (Exception e) {
            // Any failure is reported but not rethrown; lifecycleRegistered stays true.
            ExceptionReporter.report(e);
        }
    }

    /**
     * The first line is the activity's simple class name, followed by one line per fragment. An
     * empty string is returned when no activity is known. A fallback from AppContext is stored in
     * currentActivity.
     */
    public static String getActivityInfo() {
        if (currentActivity == null) {
            currentActivity = AppContext.getCurrentActivity();

            if (currentActivity == null) {
                return "";
            }
        }
        StringBuilder sb = new StringBuilder();

        sb.append(currentActivity.getClass().getSimpleName());

        // Only AppCompatActivity exposes the support FragmentManager, so any other activity yields
        // just its name.
        if (currentActivity instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) currentActivity;
            appendFragmentTree(1, sb, activity.getSupportFragmentManager());
        }

        return sb.toString();
    }

    /**
     * Depth-first: each fragment's line is followed at once by its children at level + 1; null
     * entries are skipped, and a null or empty list adds nothing.
     */
    private static void appendFragmentTree(int level, StringBuilder sb, FragmentManager fm) {
        if (fm == null) return;

        List<Fragment> fragments = fm.getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    // A visible fragment gets the "ⓥ" mark after its name.
                    sb.append('\n')
                            .append(buildIndent(level))
                            .append(fragment.getClass().getSimpleName())
                            .append(fragment.isVisible() ? "ⓥ" : "");

                    appendFragmentTree(level + 1, sb, fragment.getChildFragmentManager());
                }
            }
        }
    }

    /**
     * Adds one "━" for each level above 1: level 1 gives "┣┫" and level 3 gives "┣━━┫". Level 0 or
     * below also gives "┣┫".
     */
    private static String buildIndent(int level) {
        StringBuilder sb = new StringBuilder();
        sb.append('┣');
        while (level-- > 1) {
            sb.append('━');
        }
        sb.append('┫');
        return sb.toString();
    }

}
