/*
 * Checks that ActionDispatcher sends each request to the executor whose annotation name matches
 * the request's action name, and that the executor answers through the request's callback. Two
 * annotated executors are registered, then three requests are dispatched. Each callback appends a
 * tagged string to one shared list, and a single string comparison checks both the routing and the
 * order of the answers.
 */
package com.obveren.base.action;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActionDispatcherTest {

    /**
     * The test expects requests named t_upper to reach this class through the name given in this
     * annotation.
     */
    @Action(name = "t_upper")
    public static class UpperExecutor implements ActionExecutor {
        @Override
        public void execute(ActionRequest request) {
            String text = (String) request.getParams().get("text");
            // An empty text takes the failure branch, so the dispatches between them reach both
            // callback methods.
            if (text.isEmpty()) {
                request.getCallback().onFailure("empty");
            } else {
                request.getCallback().onSuccess(text.toUpperCase());
            }
        }
    }

    @Action(name = "t_other")
    public static class OtherExecutor implements ActionExecutor {
        @Override
        public void execute(ActionRequest request) {
            request.getCallback().onSuccess("other");
        }
    }

    /**
     * Each entry is "ok:" or "fail:" followed by the result, kept in the order the dispatches
     * answered.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Every call returns a new callback object, so the answers list is the only thing that ties
     * the calls together.
     */
    private ActionRequest request(final String name, final String text) {
        return new ActionRequest() {
            public String getActionName() { return name; }
            public String getParamFormat() { return "s:text"; }
            public Map<String, ?> getParams() { return Collections.singletonMap("text", text); }
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public ActionCallback getCallback() {
                return new ActionCallback() {
                    public void onSuccess(String result) { answers.add("ok:" + result); }
                    public void onFailure(String result) { answers.add("fail:" + result); }
                };
            }
        };
    }

    @Test
    public void registeredExecutorRunsForItsNameAndAnswersThroughTheCallback() {
        // The executors are registered in a different order from the one they are used in, so a
        // match by position would fail the assertion.
        ActionDispatcher.register(OtherExecutor.class, UpperExecutor.class);

        ActionDispatcher.dispatch(request("t_upper", "share"));
        ActionDispatcher.dispatch(request("t_upper", ""));
        ActionDispatcher.dispatch(request("t_other", "x"));

        // Trace: "share" becomes SHARE, the empty text fails with "empty", and t_other ignores its
        // text and answers "other".
        assertEquals("[ok:SHARE, fail:empty, ok:other]", answers.toString());
    }
}
