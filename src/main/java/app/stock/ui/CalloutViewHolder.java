/*
 * Turns one landing-page module into a callout card. `create` inflates the card layout, and the
 * constructor finds the three text views and sets their fonts once per holder. `bind` runs for
 * each module shown: it fills and shows or hides each view, and it sets or clears the card's tap
 * handler according to whether the module has a link.
 */
package app.stock.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.contractor.web.DeepLinkLauncher;
import app.contractor.web.FontLoader;

/**
 * A highlighted message on a landing page (a title and body text), opening the module's link when
 * it has one.
 */
public class CalloutViewHolder extends RecyclerView.ViewHolder {

    private final Activity activity;
    private final TextView titleText;
    private final TextView bodyText;
    private final TextView linkText;

    public CalloutViewHolder(View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        titleText = itemView.findViewById(R.id.callout_title);
        bodyText = itemView.findViewById(R.id.callout_body);
        linkText = itemView.findViewById(R.id.callout_link);
        // Fonts are set here rather than in bind because a recycled holder keeps its views, so
        // each view needs its font only once.
        titleText.setTypeface(FontLoader.getBoldFont(activity));
        bodyText.setTypeface(FontLoader.getRegularFont(activity));
        linkText.setTypeface(FontLoader.getRegularFont(activity));
    }

    /** Inflates the callout card into parent. */
    public static CalloutViewHolder create(Activity activity, LifecycleOwner owner, LayoutInflater inflater,
                                           ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; parent
        // only supplies the layout params.
        return new CalloutViewHolder(inflater.inflate(R.layout.card_callout, parent, false), activity);
    }

    public void bind(final GenericModuleData data) {
        // Null data returns before any view is touched.
        if (data == null) {
            return;
        }
        // The titleText field wins whenever it is non-null, even when empty: titleText "" with
        // title "Sale" sets "" and hides the view.
        String title = data.titleText != null ? data.titleText : data.title;
        titleText.setText(title);
        titleText.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        String body = data.bodyText != null ? data.bodyText : data.description;
        bodyText.setText(body);
        bodyText.setVisibility(body == null || body.isEmpty() ? View.GONE : View.VISIBLE);

        boolean hasLink = data.link != null && !data.link.isEmpty();
        linkText.setText(data.footerText);
        // The footer shows only when there is a non-empty link and a non-null footerText, so a
        // link with an empty footerText shows a blank footer line.
        linkText.setVisibility(hasLink && data.footerText != null ? View.VISIBLE : View.GONE);
        // Without a link the listener is cleared, so a recycled holder does not keep the previous
        // module's click.
        itemView.setOnClickListener(hasLink ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkLauncher.handleModuleLink(activity, data, data.title);
            }
        } : null);
    }
}
