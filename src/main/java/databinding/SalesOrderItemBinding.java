/*
 * Holds the views of one sales order row, so they are found once per inflated row. inflate creates
 * the row from R.layout.sales_order_item and adds it to the parent on request. bind finds the
 * container and four text views in declaration order and throws on the first one absent, so a
 * constructed binding never has a null field. The constructor is private, so bind is the only way
 * to obtain one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

/** View binding for layout sales_order_item (a sales order row of the warranty history): its root and the views its callers use. */
public final class SalesOrderItemBinding {

    private final LinearLayout rootView;
    /**
     * A nested LinearLayout distinct from rootView, although findViewById would return the root
     * itself if the root carried this id.
     */
    public final LinearLayout salesOrderContainer;
    public final TextView salesOrderNumber;
    public final TextView salesOrderDate;
    public final TextView salesOrderStatus;
    public final TextView salesOrderDescription;

    private SalesOrderItemBinding(LinearLayout rootView, LinearLayout salesOrderContainer, TextView salesOrderNumber, TextView salesOrderDate, TextView salesOrderStatus, TextView salesOrderDescription) {
        this.rootView = rootView;
        this.salesOrderContainer = salesOrderContainer;
        this.salesOrderNumber = salesOrderNumber;
        this.salesOrderDate = salesOrderDate;
        this.salesOrderStatus = salesOrderStatus;
        this.salesOrderDescription = salesOrderDescription;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SalesOrderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only for layout params here. addView below attaches when asked and
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.sales_order_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static SalesOrderItemBinding bind(View rootView) {
        // The number, date, status and description lookups follow the same pattern, and the first
        // null stops bind.
        LinearLayout salesOrderContainer = rootView.findViewById(R.id.salesOrderContainer);
        if (salesOrderContainer == null) {
            throw new NullPointerException("Missing required view with ID: salesOrderContainer");
        }
        TextView salesOrderNumber = rootView.findViewById(R.id.salesOrderNumber);
        if (salesOrderNumber == null) {
            throw new NullPointerException("Missing required view with ID: salesOrderNumber");
        }
        TextView salesOrderDate = rootView.findViewById(R.id.salesOrderDate);
        if (salesOrderDate == null) {
            throw new NullPointerException("Missing required view with ID: salesOrderDate");
        }
        TextView salesOrderStatus = rootView.findViewById(R.id.salesOrderStatus);
        if (salesOrderStatus == null) {
            throw new NullPointerException("Missing required view with ID: salesOrderStatus");
        }
        TextView salesOrderDescription = rootView.findViewById(R.id.salesOrderDescription);
        if (salesOrderDescription == null) {
            throw new NullPointerException("Missing required view with ID: salesOrderDescription");
        }
        return new SalesOrderItemBinding((LinearLayout) rootView, salesOrderContainer, salesOrderNumber, salesOrderDate, salesOrderStatus, salesOrderDescription);
    }
}
