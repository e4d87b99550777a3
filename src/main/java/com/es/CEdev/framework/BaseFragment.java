package com.es.CEdev.framework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's screens: inflates the layout a subclass names and exposes a screen name.
 */
public class BaseFragment extends Fragment {

    /**
     * The layout resource this fragment shows; 0 when the subclass builds its own view.
     */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Older name for {@link #getLayoutId()}; subclasses may override either.
     */
    protected int getLayoutResId() {
        return getLayoutId();
    }

    /**
     * The name this screen is reported under; empty when it reports none.
     */
    public String getScreenName() {
        return "";
    }

    /**
     * Inflates {@link #getLayoutResId()} when the subclass names a layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        if (layoutId != 0) {
            return inflater.inflate(layoutId, container, false);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
