/*
 * Base for holders bound to a UserSession; active starts out true.
 */
package app.brivino;

import app.session.UserSession;

public class ValueHolder {

    public UserSession session;

    public boolean active;

    public ValueHolder(UserSession session) {
        this.session = session;
        active = true;
    }
}
