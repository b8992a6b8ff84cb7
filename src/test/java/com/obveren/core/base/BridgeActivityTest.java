/*
 * Tests the BridgeActivity round trip. BridgeActivity.start stores a callback and starts the
 * bridge, the bridge starts the wrapped intent for a result, and that result is passed back to the
 * callback. Because Robolectric records startActivity calls instead of carrying them out, the
 * first test builds the bridge itself from the recorded intent. The second test shows that a
 * bridge whose key has no stored callback finishes without launching anything.
 */
package com.obveren.core.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    @Test
    public void handsTheLaunchedActivitysResultToItsCallback() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        AppContext.currentActivity = null; // an activity of an earlier test may still be set
        // One-element arrays let the anonymous callback store values that the test can read
        // afterwards.
        final Intent[] result = new Intent[1];
        final int[] code = new int[1];
        Intent pick = new Intent(Intent.ACTION_PICK);
        BridgeActivity.start(pick, new BridgeCallback() {
            @Override
            public void onActivityResult(BridgeActivity bridgeActivity, int resultCode, Intent data) {
                code[0] = resultCode;
                result[0] = data;
                bridgeActivity.finish();
            }
        });

        // The bridge intent that start() issued is taken from the application's record of started
        // activities and used to build the real BridgeActivity.
        Intent bridge = shadowOf(app).getNextStartedActivity();
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class, bridge).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // The bridge is expected to launch the wrapped ACTION_PICK intent for a result during
        // setup.
        ShadowActivity.IntentForResult launched = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, launched.intent.getAction());

        Intent data = new Intent().putExtra("contact", "10086");
        // receiveResult delivers the result as if the picked activity had returned; the callback
        // then finishes the bridge, which is why isFinishing becomes true.
        shadow.receiveResult(launched.intent, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, code[0]);
        assertSame(data, result[0]);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closesWithoutStartingAnythingWhenItsCallbackIsGone() {
        // Built by hand with key 42, for which this test stored no callback.
        Intent bridge = new Intent(RuntimeEnvironment.getApplication(), BridgeActivity.class)
                .putExtra(BridgeActivity.EXTRA_INTENT, new Intent(Intent.ACTION_PICK))
                .putExtra(BridgeActivity.EXTRA_KEY, 42);
        BridgeActivity activity = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }
}
