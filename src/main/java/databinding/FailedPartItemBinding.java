/*
 * Looks up the views of a failed-part row by id once and keeps them in final fields, so callers
 * reach them without repeated lookups. inflate creates the row and delegates to bind. bind checks
 * every required view in turn and fails fast when one is missing, so a binding never holds a null
 * view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.R;

/** View binding for layout failed_part_item (a failed-part row of the warranty history results): its root and the views its callers use. */
public final class FailedPartItemBinding {

    /**
     * Kept private and reached through getRoot; the other fields are the row's child views.
     */
    private final LinearLayout rootView;
    public final LinearLayout failedPartContainer;
    public final CheckBox failedPartCheckBox;
    public final TextView failedPartNumber;
    public final TextView failedPartDescription;
    public final TextView failedPartQuantity;
    public final ProgressBar failedPartProgress;

    private FailedPartItemBinding(LinearLayout rootView, LinearLayout failedPartContainer, CheckBox failedPartCheckBox, TextView failedPartNumber, TextView failedPartDescription, TextView failedPartQuantity, ProgressBar failedPartProgress) {
        this.rootView = rootView;
        this.failedPartContainer = failedPartContainer;
        this.failedPartCheckBox = failedPartCheckBox;
        this.failedPartNumber = failedPartNumber;
        this.failedPartDescription = failedPartDescription;
        this.failedPartQuantity = failedPartQuantity;
        this.failedPartProgress = failedPartProgress;
    }

    /**
     * The row root that was given to bind, which callers add to a list or container.
     */
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FailedPartItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the root's layout attributes resolve against it. Attaching is done
        // separately because inflate with attach true would return the parent, and bind needs the
        // row root.
        View root = inflater.inflate(R.layout.failed_part_item, parent, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static FailedPartItemBinding bind(View rootView) {
        // Views are checked in this fixed order; the first missing one ends the lookup with its id
        // in the message, and later ones are not checked.
        LinearLayout failedPartContainer = rootView.findViewById(R.id.failedPartContainer);
        if (failedPartContainer == null) {
            throw new NullPointerException("Missing required view with ID: failedPartContainer");
        }
        CheckBox failedPartCheckBox = rootView.findViewById(R.id.failedPartCheckBox);
        if (failedPartCheckBox == null) {
            throw new NullPointerException("Missing required view with ID: failedPartCheckBox");
        }
        TextView failedPartNumber = rootView.findViewById(R.id.failedPartNumber);
        if (failedPartNumber == null) {
            throw new NullPointerException("Missing required view with ID: failedPartNumber");
        }
        TextView failedPartDescription = rootView.findViewById(R.id.failedPartDescription);
        if (failedPartDescription == null) {
            throw new NullPointerException("Missing required view with ID: failedPartDescription");
        }
        TextView failedPartQuantity = rootView.findViewById(R.id.failedPartQuantity);
        if (failedPartQuantity == null) {
            throw new NullPointerException("Missing required view with ID: failedPartQuantity");
        }
        ProgressBar failedPartProgress = rootView.findViewById(R.id.failedPartProgress);
        if (failedPartProgress == null) {
            throw new NullPointerException("Missing required view with ID: failedPartProgress");
        }
        // The root must be a LinearLayout; any other root type fails this cast with a
        // ClassCastException.
        return new FailedPartItemBinding((LinearLayout) rootView, failedPartContainer, failedPartCheckBox, failedPartNumber, failedPartDescription, failedPartQuantity, failedPartProgress);
    }
}
