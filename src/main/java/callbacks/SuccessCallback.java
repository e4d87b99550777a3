package callbacks;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Receives the result of a play services task that succeeded; a play services
 * {@link OnSuccessListener}.
 */
public interface SuccessCallback<T> extends OnSuccessListener<T> {
}
