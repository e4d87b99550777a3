package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

/** View binding for layout header_item (the section header row of the warranty history lists): its root and the views its callers use. */
public final class HeaderItemBinding {

    private final LinearLayout rootView;
    public final TextView headerTitle;

    private HeaderItemBinding(LinearLayout rootView, TextView headerTitle) {
        this.rootView = rootView;
        this.headerTitle = headerTitle;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HeaderItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.header_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Throws NullPointerException naming the id when the layout lacks one of the views. */
    public static HeaderItemBinding bind(View rootView) {
        TextView headerTitle = rootView.findViewById(R.id.headerTitle);
        if (headerTitle == null) {
            throw new NullPointerException("Missing required view with ID: headerTitle");
        }
        return new HeaderItemBinding((LinearLayout) rootView, headerTitle);
    }
}
