/*
 * Callback with no arguments and no result, run when an action fires.
 */
package app.contractor.web;

public interface ActionCallback {
    void onAction();
}
