package callbacks;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Told when a play services task has failed; a play services {@link OnFailureListener}.
 */
public interface FailureCallback extends OnFailureListener {
}
