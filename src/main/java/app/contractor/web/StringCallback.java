/*
 * Callback that receives a single string value.
 */
package app.contractor.web;

public interface StringCallback {
    void onValue(String value);
}
