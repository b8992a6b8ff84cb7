package com.obveren.base.action;

import com.obveren.core.utils.exception.ExceptionReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

@Deprecated
public class ActionDispatcher {
    /**
     * Every class passed to register(), in registration order; dispatch scans it linearly on a
     * cache miss, so the first class whose Action2 name matches wins.
     */
    private final static ArrayList<Class<? extends ActionExecutor>> registeredActions = new ArrayList<>();
    /**
     * Cache from action name to executor class, filled only on a successful scan; a name that
     * never matched is rescanned on every dispatch.
     */
    private final static HashMap<String, Class<? extends ActionExecutor>> actionsByName = new HashMap<>();

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void dispatch(ActionRequest actionRequest) {
        try {
            String actionName = actionRequest.getActionName();
            Class<? extends ActionExecutor> actionClass = actionsByName.get(actionName);
            if (actionClass == null) {
                for (Class action : registeredActions) {
                    // Classes without Action2 are skipped here, so registering them is harmless to
                    // dispatch.
                    if (action.isAnnotationPresent(Action2.class) && actionName.equals(((Action2) action.getAnnotation(Action2.class)).name())) {
                        actionsByName.put(actionName, action);
                        ActionExecutor actionExecutor = (ActionExecutor) action.newInstance();
                        actionExecutor.execute(actionRequest);
                        return;
                    }
                }
            } else {
                ActionExecutor actionExecutor = actionClass.newInstance();
                actionExecutor.execute(actionRequest);
            }
        } catch (Exception e) {
            ExceptionReporter.report(e);
            if (actionRequest.getCallback() != null) {
                actionRequest.getCallback().onFailure(e.getMessage());
            }
        }
    }

    public static void register(Class<? extends ActionExecutor>... actions) {
        if (actions != null) {
            Collections.addAll(registeredActions, actions);
        }
    }

    /**
     * Fails fast with a RuntimeException on the first Action2 annotation seen twice, either the
     * same class registered twice or two classes sharing one name. A class without Action2 adds
     * null to the set, so two such classes also count as a duplicate.
     */
    public static void validate() {
        HashSet actionSet = new HashSet();
        for (Class a : registeredActions) {
            if (!actionSet.add(a.getAnnotation(Action2.class))) {
                for (Class b : registeredActions) {
                    if (Objects.equals(b.getAnnotation(Action2.class), a.getAnnotation(Action2.class))) {
                        if (b == a) {
                            throw new RuntimeException("看我看我看我:" + a.getName() + "被重复添加\n\n\n\n");
                        } else {
                            throw new RuntimeException("看我看我看我:" + b.getName() + " 和 "
                                    + a.getName() + " 的Action注解重复，都为\""
                                    + (a.isAnnotationPresent(Action2.class) ? ((Action2) a.getAnnotation(Action2.class)).name() : null) + "\"\n\n\n\n");
                        }
                    }
                }
                // Unreachable in practice, since the inner loop always throws on reaching a
                // itself.
                break;
            }
        }
    }
}
