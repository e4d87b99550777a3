package app.contractor.web;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.locator.ServiceLocator;
import com.es.CEdev.R;

/**
 * Switches a list screen between its states: the list (with its button), an empty message or an
 * empty-state picture. The empty views are found in the screen's root view by their ids
 * (empty_text, empty_image, summary_label); a layout without one of them simply lacks that state.
 */
public final class ViewStateHelper {

    private ViewStateHelper() {
    }

    // region List shown

    /** Shows the list and the view with the given id (for example the screen's button). */
    public static void showContent(View root, RecyclerView list, int shownViewId) {
        showContent(root, list, root.findViewById(shownViewId));
    }

    /** Shows the list and the given view (for example the screen's button). */
    public static void showContent(View root, RecyclerView list, View shownView) {
        showList(root, list);
        setVisible(shownView, true);
    }

    /** Shows the list; the empty views are hidden. */
    public static void showList(View root, RecyclerView list) {
        setVisible(list, true);
        setVisible(root.findViewById(R.id.empty_text), false);
        setVisible(root.findViewById(R.id.empty_image), false);
    }

    /** Shows the list, hides the message view and shows the summary label when asked to. */
    public static void showList(View root, RecyclerView list, TextView messageView, boolean showSummary) {
        showList(root, list);
        setVisible(messageView, false);
        setVisible(root.findViewById(R.id.summary_label), showSummary);
    }

    /** Shows the list and, when asked to, the view with the given id. */
    public static void showListWithButton(View root, RecyclerView list, int buttonId, boolean showButton) {
        showList(root, list);
        setVisible(root.findViewById(buttonId), showButton);
    }

    // endregion

    // region Empty states

    /** Hides the list and shows the message in the screen's empty text, in the typeface. */
    public static void showEmpty(View root, RecyclerView list, Typeface typeface, String message) {
        TextView empty = root.findViewById(R.id.empty_text);
        if (empty != null && typeface != null) {
            empty.setTypeface(typeface);
        }
        showEmptyText(root, list, message);
    }

    /** Hides the list and the given button and shows the message in the screen's empty text. */
    public static void showEmpty(View root, RecyclerView list, String message, View button) {
        setVisible(button, false);
        showEmptyText(root, list, message);
    }

    /** Hides the list and shows the message in the screen's empty text. */
    public static void showEmptyText(View root, RecyclerView list, String message) {
        setVisible(list, false);
        setVisible(root.findViewById(R.id.empty_image), false);
        TextView empty = root.findViewById(R.id.empty_text);
        if (empty != null) {
            empty.setText(message);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /** Same as {@link #showEmpty(View, RecyclerView, Typeface, String)}, for a failed load. */
    public static void showError(View root, RecyclerView list, Typeface typeface, String message) {
        showEmpty(root, list, typeface, message);
    }

    /** Hides the list and shows the message in the given view, in the typeface. */
    public static void showEmptyMessage(View root, RecyclerView list, TextView messageView, Typeface typeface,
                                        String message) {
        setVisible(list, false);
        setVisible(root.findViewById(R.id.summary_label), false);
        if (messageView != null) {
            if (typeface != null) {
                messageView.setTypeface(typeface);
            }
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the list and shows the helper picture at imageUrl in the screen's empty image. */
    public static void showEmptyImage(Context context, View root, RecyclerView list, String imageUrl) {
        setVisible(list, false);
        setVisible(root.findViewById(R.id.empty_text), false);
        ImageView image = root.findViewById(R.id.empty_image);
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            ServiceLocator.get(ImageLoader.class).loadUrl(context, imageUrl, image);
        }
    }

    /** Same as {@link #showEmptyImage}. */
    public static void showEmptyState(Context context, View root, RecyclerView list, String imageUrl) {
        showEmptyImage(context, root, list, imageUrl);
    }

    // endregion

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
