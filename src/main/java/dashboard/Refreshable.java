package dashboard;

/**
 * A dashboard card that can reload its content when the page is shown again.
 */
public interface Refreshable {

    void refresh();
}
