package util;

/**
 * Told by the branch details screen that the preferred branch changed, so the host refreshes
 * what depends on it.
 */
public interface RefreshCallback {

    void onAction();
}
