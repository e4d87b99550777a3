package navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import api.GenericModuleApi;
import app.locator.ServiceLocator;
import app.stock.ui.IconTextViewHolder;
import app.stock.ui.MenuCardViewHolder;
import com.elvevo.presentation.qrscan.ScannerQrPaymentActivity;
import com.es.CEdev.R;
import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import features.FeatureFlags;
import preferences.AppPreferences;

/**
 * Navigation of the QR payments feature (its tool tile, landing page and scanner) and map
 * intents for addresses.
 */
public class MapIntentFactory {

    /** Key of the QR payments module among the feature flags. */
    private static final String QR_PAY_MODULE = "qrpay";

    private final Context context;

    public MapIntentFactory(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Whether QR payments are offered: unless their module is switched off. */
    public boolean isAvailable() {
        FeatureFlags.Flag flag = ServiceLocator.get(AppPreferences.class).getFeatureFlags(context).find(QR_PAY_MODULE);
        return flag == null || flag.enabled;
    }

    /** Title of the QR payments tile and page. */
    public int getTitleRes() {
        return R.string.qr_pay_title;
    }

    public int getQrTitleId() {
        return getTitleRes();
    }

    /** Icon of the QR payments tile: the scan icon. */
    public int getQrIconId() {
        return R.drawable.navigation_scan;
    }

    /** The landing page; callers add the QR payments landing type. */
    public Intent createIntent() {
        return new Intent(context, LandingPageActivity.class);
    }

    public Intent getQrIntent() {
        return createIntent();
    }

    /** The QR code scanner that starts a payment. */
    public Intent getScanIntent() {
        return new Intent(context, ScannerQrPaymentActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The card that opens the scanner, on the landing page. */
    public RecyclerView.ViewHolder createScanHolder(View view, View.OnClickListener onClick) {
        return new IconTextViewHolder(view, view.getContext(), R.drawable.navigation_scan,
                view.getContext().getString(R.string.qr_pay_title),
                view.getContext().getString(R.string.qr_scan_container), onClick);
    }

    /**
     * The navigation card of QR payments on the landing page; it shows the module at its position
     * and opens its link.
     */
    public RecyclerView.ViewHolder createPayHolder(View view, GenericModuleApi modules) {
        return new MenuCardViewHolder(MenuCardViewHolder.TYPE_NAVIGATION, view, activityOf(view.getContext()), modules);
    }

    /** A map app showing the address. */
    public Intent createMapIntent(String address) {
        Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address == null ? "" : address));
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static Activity activityOf(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        throw new IllegalArgumentException("The card must be inflated in an activity");
    }
}
