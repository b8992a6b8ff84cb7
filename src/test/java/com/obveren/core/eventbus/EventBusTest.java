/*
 * Tests the annotation-based EventBus. Methods marked with Action are bound to the listed values
 * when an object is registered, and post passes its arguments to each method bound to the posted
 * value. Delivery waits until the main looper runs, and unregister stops further calls. Child adds
 * nothing to Subscriber, which shows that inherited Action methods run once per post.
 */
package com.obveren.core.eventbus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
    public static class Subscriber {
        /**
         * Arguments received by onAccounts, in call order; cleared counts calls to clear.
         */
        List<Object> got = new ArrayList<>();
        int cleared;

        @Action(value = 3001)
        public void onAccounts(String phone, ArrayList<String> accounts) {
            got.add(phone);
            got.add(accounts);
        }

        /**
         * Bound to two values, so a post of either 3000 or 3003 runs it.
         */
        @Action(value = {3000, 3003})
        public void clear() {
            cleared++;
        }
    }

    public static class Child extends Subscriber {
    }

    @Test
    public void anInheritedActionRunsOncePerPost() {
        Child c = new Child();
        // register returns the bus itself, so post can be chained onto it.
        EventBus.getInstance().register(c).post(3003);
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getInstance().unregister(c);
        assertEquals(1, c.cleared);
    }

    @Test
    public void postReachesRegisteredActionsOnTheMainLooperUntilUnregistered() {
        Subscriber s = new Subscriber();
        EventBus bus = EventBus.getInstance().register(s);
        ArrayList<String> accounts = new ArrayList<>(Arrays.asList("13800000000"));
        bus.post(3001, "13800000000", accounts);
        bus.post(3003);
        // Nothing arrives before the looper runs, even though both posts have already been made.
        assertEquals(0, s.got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("13800000000", accounts), s.got);
        assertEquals(1, s.cleared);

        bus.unregister(s);
        // 3000 is clear's other value, so this checks that unregister removes all of its bindings,
        // not just the one posted earlier.
        bus.post(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, s.cleared);
    }
}
