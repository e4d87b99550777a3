/*
 * Wraps one replacement-part row. inflate creates the row from R.layout.replacement_part_item and
 * attaches it to the parent only on request. bind collects the row's container, radio button and
 * two text views into final fields. A binding exists only when all four views were found, since
 * bind throws before construction otherwise.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.es.CEdev.R;

/** View binding for layout replacement_part_item (a replacement-part row of the warranty history): its root and the views its callers use. */
public final class ReplacementPartItemBinding {

    private final LinearLayout rootView;
    /**
     * A LinearLayout inside the row, distinct from rootView. The lookup for its id searches the
     * root and all of its descendants.
     */
    public final LinearLayout replacementPartContainer;
    public final RadioButton replacementPartRadioButton;
    public final TextView replacementPartNumber;
    public final TextView replacementPartDescription;

    private ReplacementPartItemBinding(LinearLayout rootView, LinearLayout replacementPartContainer, RadioButton replacementPartRadioButton, TextView replacementPartNumber, TextView replacementPartDescription) {
        this.rootView = rootView;
        this.replacementPartContainer = replacementPartContainer;
        this.replacementPartRadioButton = replacementPartRadioButton;
        this.replacementPartNumber = replacementPartNumber;
        this.replacementPartDescription = replacementPartDescription;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ReplacementPartItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // When attachToParent is true, parent must be non-null. Passing parent here even when not
        // attaching gives the row its parent's layout params.
        View root = inflater.inflate(R.layout.replacement_part_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static ReplacementPartItemBinding bind(View rootView) {
        // Each check throws before the next lookup, so the exception names the first id missing in
        // this order: container, radio button, number, description.
        LinearLayout replacementPartContainer = rootView.findViewById(R.id.replacementPartContainer);
        if (replacementPartContainer == null) {
            throw new NullPointerException("Missing required view with ID: replacementPartContainer");
        }
        RadioButton replacementPartRadioButton = rootView.findViewById(R.id.replacementPartRadioButton);
        if (replacementPartRadioButton == null) {
            throw new NullPointerException("Missing required view with ID: replacementPartRadioButton");
        }
        TextView replacementPartNumber = rootView.findViewById(R.id.replacementPartNumber);
        if (replacementPartNumber == null) {
            throw new NullPointerException("Missing required view with ID: replacementPartNumber");
        }
        TextView replacementPartDescription = rootView.findViewById(R.id.replacementPartDescription);
        if (replacementPartDescription == null) {
            throw new NullPointerException("Missing required view with ID: replacementPartDescription");
        }
        return new ReplacementPartItemBinding((LinearLayout) rootView, replacementPartContainer, replacementPartRadioButton, replacementPartNumber, replacementPartDescription);
    }
}
