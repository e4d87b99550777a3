/*
 * Binds the empty-results row. inflate creates it from R.layout.results_view and passes it to
 * bind, which finds the message text and the clear button or throws naming the first one missing.
 * Both fields are therefore non-null in any instance.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

/** View binding for layout results_view (the empty-results row of the warranty history results): its root and the views its callers use. */
public final class ResultsViewBinding {

    private final LinearLayout rootView;
    public final TextView resultsEmptyText;
    public final Button resultsClearButton;

    private ResultsViewBinding(LinearLayout rootView, TextView resultsEmptyText, Button resultsClearButton) {
        this.rootView = rootView;
        this.resultsEmptyText = resultsEmptyText;
        this.resultsClearButton = resultsClearButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Adding is done here rather than by the inflater. When attachToParent is true, a null parent
     * makes addView throw NullPointerException.
     */
    public static ResultsViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.results_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static ResultsViewBinding bind(View rootView) {
        TextView resultsEmptyText = rootView.findViewById(R.id.resultsEmptyText);
        if (resultsEmptyText == null) {
            throw new NullPointerException("Missing required view with ID: resultsEmptyText");
        }
        Button resultsClearButton = rootView.findViewById(R.id.resultsClearButton);
        if (resultsClearButton == null) {
            throw new NullPointerException("Missing required view with ID: resultsClearButton");
        }
        // A root that is not a LinearLayout fails this cast with ClassCastException, even after
        // both views were found.
        return new ResultsViewBinding((LinearLayout) rootView, resultsEmptyText, resultsClearButton);
    }
}
