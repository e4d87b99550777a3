/*
 * Stateless pass-through: createHolder hands its inflater, parent, lifecycle owner and activity
 * unchanged to ClaimsDashboardHolder.create, which decides the card's layout and binding.
 */
package navigation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import dashboard.ClaimsDashboardHolder;

/**
 * Makes the warranty claims dashboard card of the landing page.
 */
public class ClaimsDashboardFactory {

    public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, LifecycleOwner owner,
                                                Activity activity) {
        return ClaimsDashboardHolder.create(inflater, parent, owner, activity);
    }
}
