package callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.d_2;

/**
 * Told when a play services task has finished, whether it succeeded or failed.
 */
public interface CompletionCallback<T> {

    void onComplete(@NonNull d_2<T> task);
}
