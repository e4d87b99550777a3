/*
 * Looks up the payment summary layout's views once and keeps them in final fields, so callers
 * reach them without searching the tree again. inflate builds the tree from
 * R.layout.payment_summary, adds it to the parent only on request, then hands it to bind. bind can
 * also be called directly on a tree inflated elsewhere. Every field of a constructed binding is
 * non-null, because bind throws before the constructor runs when any lookup fails.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;

/** View binding for layout payment_summary (the payment summary screen): its root and the views its callers use. */
public final class PaymentSummaryBinding {

    /**
     * Root of the inflated tree. bind casts the view it is given, so a root of another class fails
     * with ClassCastException rather than with the missing-view message.
     */
    private final LinearLayout rootView;
    public final ImageView paymentSummaryBackArrow;
    public final TextView ivPaymentSummaryQr;
    public final RecyclerView paymentSummaryItemList;
    public final EditText etPaymentSummaryEmail;
    /**
     * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
     * call shows or hides them together.
     */
    public final Group paymentSummaryViewOrderListGroup;
    public final Button paymentSummaryContinue;

    private PaymentSummaryBinding(LinearLayout rootView, ImageView paymentSummaryBackArrow, TextView ivPaymentSummaryQr, RecyclerView paymentSummaryItemList, EditText etPaymentSummaryEmail, Group paymentSummaryViewOrderListGroup, Button paymentSummaryContinue) {
        this.rootView = rootView;
        this.paymentSummaryBackArrow = paymentSummaryBackArrow;
        this.ivPaymentSummaryQr = ivPaymentSummaryQr;
        this.paymentSummaryItemList = paymentSummaryItemList;
        this.etPaymentSummaryEmail = etPaymentSummaryEmail;
        this.paymentSummaryViewOrderListGroup = paymentSummaryViewOrderListGroup;
        this.paymentSummaryContinue = paymentSummaryContinue;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PaymentSummaryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToParent false still gives the root layout params from the
        // parent, while the adding is left to the step below. When attachToParent is true, the
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.payment_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static PaymentSummaryBinding bind(View rootView) {
        // Lookups run in field order and stop at the first missing id, so only that id is named
        // even when several are absent. findViewById also matches the root itself.
        ImageView paymentSummaryBackArrow = rootView.findViewById(R.id.paymentSummaryBackArrow);
        if (paymentSummaryBackArrow == null) {
            throw new NullPointerException("Missing required view with ID: paymentSummaryBackArrow");
        }
        TextView ivPaymentSummaryQr = rootView.findViewById(R.id.ivPaymentSummaryQr);
        if (ivPaymentSummaryQr == null) {
            throw new NullPointerException("Missing required view with ID: ivPaymentSummaryQr");
        }
        RecyclerView paymentSummaryItemList = rootView.findViewById(R.id.paymentSummaryItemList);
        if (paymentSummaryItemList == null) {
            throw new NullPointerException("Missing required view with ID: paymentSummaryItemList");
        }
        EditText etPaymentSummaryEmail = rootView.findViewById(R.id.etPaymentSummaryEmail);
        if (etPaymentSummaryEmail == null) {
            throw new NullPointerException("Missing required view with ID: etPaymentSummaryEmail");
        }
        Group paymentSummaryViewOrderListGroup = rootView.findViewById(R.id.paymentSummaryViewOrderListGroup);
        if (paymentSummaryViewOrderListGroup == null) {
            throw new NullPointerException("Missing required view with ID: paymentSummaryViewOrderListGroup");
        }
        Button paymentSummaryContinue = rootView.findViewById(R.id.paymentSummaryContinue);
        if (paymentSummaryContinue == null) {
            throw new NullPointerException("Missing required view with ID: paymentSummaryContinue");
        }
        return new PaymentSummaryBinding((LinearLayout) rootView, paymentSummaryBackArrow, ivPaymentSummaryQr, paymentSummaryItemList, etPaymentSummaryEmail, paymentSummaryViewOrderListGroup, paymentSummaryContinue);
    }
}
