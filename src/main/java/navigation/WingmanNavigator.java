package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import dashboard.WingmanDashboardHolder;

/**
 * Navigation of the Raldalix (video chat support) feature: its landing page and its dashboard
 * card.
 */
public class WingmanNavigator {

    private final Context context;

    public WingmanNavigator(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The landing page; callers add the Raldalix landing type. */
    public Intent raldalixIntent() {
        return new Intent(context, LandingPageActivity.class);
    }

    /** The Raldalix dashboard card of the landing page. */
    public RecyclerView.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, LifecycleOwner owner,
                                                Activity activity) {
        return WingmanDashboardHolder.create(inflater, parent, owner, activity);
    }
}
