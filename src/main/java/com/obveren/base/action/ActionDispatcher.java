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
     * cache miss, so the first class whose @Action name matches wins.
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
                    // Classes without @Action are skipped here, so registering them is harmless to
                    // dispatch.
                    if (action.isAnnotationPresent(Action.class) && actionName.equals(((Action) action.getAnnotation(Action.class)).name())) {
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
     * Fails fast with a RuntimeException on the first Action annotation seen twice, either the
     * same class registered twice or two classes sharing one name. A class without @Action adds
     * null to the set, so two such classes also count as a duplicate.
     */
    public static void validate() {
        HashSet actionSet = new HashSet();
        for (Class a : registeredActions) {
            if (!actionSet.add(a.getAnnotation(Action.class))) {
                for (Class b : registeredActions) {
                    if (Objects.equals(b.getAnnotation(Action.class), a.getAnnotation(Action.class))) {
                        if (b == a) {
                            throw new RuntimeException("看我看我看我:" + a.getName() + "被重复添加\n\n\n\n");
                        } else {
                            throw new RuntimeException("看我看我看我:" + b.getName() + " 和 "
                                    + a.getName() + " 的Action注解重复，都为\""
                                    + (a.isAnnotationPresent(Action.class) ? ((Action) a.getAnnotation(Action.class)).name() : null) + "\"\n\n\n\n");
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
