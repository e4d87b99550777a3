package callbacks;

import com.google.android.gms.tasks.OnCompleteListener;

/**
 * Told when a play services task has finished, whether it succeeded or failed; a play services
 * {@link OnCompleteListener}.
 */
public interface CompletionCallback<T> extends OnCompleteListener<T> {
}
