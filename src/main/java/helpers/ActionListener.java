package helpers;

import app.contractor.web.LoadingIndicator;
import util.RefreshCallback;

/**
 * A branch screen host: told through {@link #onAction()} when the branch lookup or the branch
 * details changed the selected branch.
 */
public interface ActionListener extends LoadingIndicator, RefreshCallback {

    @Override
    void onAction();
}
