/*
 * Runs one request; ActionDispatcher creates a new no-arg instance for each dispatch.
 */
package com.obveren.base.action;

@Deprecated
public interface ActionExecutor {
    void execute(ActionRequest actionRequest);
}
