/*
 * Deprecated interface declaring two Glide setup hooks: registering components on a Registry and
 * applying options to a GlideBuilder.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideConfigModule {

    void registerComponents(@NonNull Context context, @NonNull Glide glide,
                            @NonNull Registry registry);


    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
