/*
 * Tests the shake overlay against Robolectric's sensor manager, with one accelerometer added in
 * setUp. With the config switch on, registering the listener and then sending a strong enough
 * reading shows a dialog describing the current activity and its fragment tree. A weaker reading
 * shows nothing, and a second shake while the dialog is up shows no new one. tearDown resets the
 * switch and three static fields so state does not carry into the next test.
 */
package io.prinevel.cube.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obveren.base.utils.config.ConfigKeys;
import com.obveren.base.utils.config.LocalConfig;
import com.obveren.core.base.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShakeInfoOverlayTest {

    /**
     * Returns a FrameLayout so this fragment has a view under the content frame and can hold a
     * child fragment; InnerFragment has no view and is added by tag only.
     */
    public static class OuterFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    public static class InnerFragment extends Fragment {
    }

    private Application app;
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Without an accelerometer in the shadow manager, the listener would have nothing to
        // register on and shake would have no sensor to build events for.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    @After
    public void tearDown() {
        LocalConfig.remove(ConfigKeys.SHAKE_INFO_SWITCH);
        // Static fields survive between tests in one JVM, so they are reset by name here; renaming
        // them in ShakeInfoOverlay makes ReflectionHelpers throw.
        for (String field : new String[]{"lifecycleRegistered", "dialogShowing"}) {
            ReflectionHelpers.setStaticField(ShakeInfoOverlay.class, field, false);
        }
        ReflectionHelpers.setStaticField(ShakeInfoOverlay.class, "currentActivity", null);
    }

    private void shake(float x, float y) {
        // Each event uses the first accelerometer with z fixed at 9.8, about gravity, so only x
        // and y differ between calls.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0))
                .setValues(new float[]{x, y, 9.8f}).build());
    }

    @Test
    public void aShakeShowsTheActivityAndItsFragments() {
        LocalConfig.putBoolean(ConfigKeys.SHAKE_INFO_SWITCH, true);
        ShakeInfoOverlay.registerShakeListener(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OuterFragment outer = new OuterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, outer).commitNow();
        outer.getChildFragmentManager().beginTransaction().add(new InnerFragment(), "inner").commitNow();

        // A reading of 9,9 must not count as a shake, while 25,10 must.
        shake(9f, 9f); // moving, not shaking
        assertNull(ShadowDialog.getLatestDialog());

        shake(25f, 10f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        TextView text = (TextView) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        // The text is the activity's simple name, then one line per fragment with a prefix that
        // grows by depth; the outer fragment carries a mark after its name and the inner one does
        // not.
        assertEquals("AppCompatActivity\n┣┫OuterFragmentⓥ\n┣━┫InnerFragment", text.getText().toString());

        shake(25f, 10f); // no second dialog over the first
        // assertSame proves the latest dialog is still the first instance.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void switchedOffItListensToNothing() {
        ShakeInfoOverlay.registerShakeListener(app);
        // With the switch left unset, no sensor listener is registered at all.
        assertTrue(sensors.getListeners().isEmpty());
    }
}
