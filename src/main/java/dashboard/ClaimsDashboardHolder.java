/*
 * Binds the claims dashboard card and wires its two buttons. Both buttons open the same claims
 * activity and differ only in the "currentFragment" extra, which picks the starting screen: the
 * claim forms or the list of the user's claims. bind fills the texts from the module data and may
 * run again each time the holder is reused.
 */
package dashboard;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.presentation.activity.ClaimsFragmentActivity;

import app.contractor.web.FontLoader;

/**
 * The claims landing page's dashboard card: the module's title and text, with buttons to start a
 * claim and to see the user's claims.
 */
public class ClaimsDashboardHolder extends RecyclerView.ViewHolder {

    private final TextView titleText;
    private final TextView subtitleText;

    public ClaimsDashboardHolder(View itemView, final Activity activity) {
        super(itemView);
        titleText = itemView.findViewById(R.id.claims_dashboard_title);
        subtitleText = itemView.findViewById(R.id.claims_dashboard_subtitle);
        Button startButton = itemView.findViewById(R.id.claims_dashboard_start);
        Button viewButton = itemView.findViewById(R.id.claims_dashboard_view);
        titleText.setTypeface(FontLoader.getBoldFont(activity));
        subtitleText.setTypeface(FontLoader.getRegularFont(activity));
        startButton.setTypeface(FontLoader.getRegularFont(activity));
        viewButton.setTypeface(FontLoader.getRegularFont(activity));

        // Request code 100 makes the landing page reload its layout when the user comes back.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClaimsFragmentActivity.class);
                // "claimsTabForms" opens the claim forms, while the other button sends
                // "claimsViewClaims".
                intent.putExtra("currentFragment", "claimsTabForms");
                activity.startActivityForResult(intent, 100);
            }
        });
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ClaimsFragmentActivity.class);
                intent.putExtra("currentFragment", "claimsViewClaims");
                activity.startActivityForResult(intent, 100);
            }
        });
    }

    /** Inflates the card into parent. */
    public static ClaimsDashboardHolder create(LayoutInflater inflater, ViewGroup parent,
                                               LifecycleOwner owner, Activity activity) {
        // The card is inflated with parent for its layout attributes but not attached, since the
        // recycler view adds the holder's view itself.
        return new ClaimsDashboardHolder(inflater.inflate(R.layout.card_claims_dashboard, parent, false), activity);
    }

    public void bind(GenericModuleData data) {
        // Null data leaves whatever a previous bind showed.
        if (data == null) {
            return;
        }
        titleText.setText(data.title);
        // Subtitle falls back to description only when subtitle is null; an empty subtitle string
        // is kept as it is.
        subtitleText.setText(data.subtitle != null ? data.subtitle : data.description);
        // Hidden whenever the resulting text is empty, for example when subtitle is ""
        // (description then ignored) or when both are null.
        subtitleText.setVisibility(subtitleText.getText().length() == 0 ? View.GONE : View.VISIBLE);
    }
}
