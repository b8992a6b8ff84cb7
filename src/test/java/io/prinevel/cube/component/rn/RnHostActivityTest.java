/*
 * Checks three things: routing a tlkjrn url starts RnHostActivity; the built host shows the route
 * and its query parameters as text; and the bridge module's dismiss finishes that same host, which
 * the module must treat as its current activity.
 */
package io.prinevel.cube.component.rn;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.obveren.base.router.UrlRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.prinevel.cube.component.rn.handler.Rn2NativeBridgeHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RnHostActivityTest {

    @Test
    public void aTlkjrnUrlOpensTheHostWhoseModulesSeeItAsCurrent() {
        Application app = RuntimeEnvironment.getApplication();
        UrlRouter.open(app, "tlkjrn://order_detail?orderId=42");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RnHostActivity.class.getName(), intent.getComponent().getClassName());

        RnHostActivity host = Robolectric.buildActivity(RnHostActivity.class, intent).setup().get();
        // The first child of the content frame must be a TextView. Its text starts with the url's
        // host, then each query key and value on its own line, so orderId=42 reads as orderId: 42.
        TextView screen = (TextView) ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(screen.getText().toString(), screen.getText().toString().startsWith("order_detail\norderId: 42\n"));

        // JS calls TRCNativeBridge.dismiss(), which finishes the module's current activity
        ((Rn2NativeBridgeHandler) host.getNativeModule("TRCNativeBridge")).dismiss();
        // isFinishing becomes true once finish has been called, so this proves dismiss acted on
        // this host and not some other activity.
        assertTrue(host.isFinishing());
    }
}
