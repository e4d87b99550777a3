package auth;

/**
 * The state of a validated session: the user it belongs to.
 */
public class AuthState {

    public final User user;

    public AuthState(User user) {
        this.user = user;
    }

    /** The signed-in (or registered) user. */
    public static class User {

        public final String name;

        public User(String name) {
            this.name = name;
        }
    }
}
