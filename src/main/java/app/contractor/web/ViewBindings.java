/*
 * Binds click handling and text to card views. selectClickListener makes the listener choice in
 * one place: generic cards get ViewUtils' home listener, others get its start-activity listener,
 * and both start AppNavigator's home page intent. Image loading is delegated to BillboardHelper.
 */
package app.contractor.web;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import billboard.BillboardHelper;
import resources.StringIds;

public class ViewBindings {

    /**
     * Each call creates a new listener object.
     */
    public static View.OnClickListener selectClickListener(Context context, boolean isGeneric) {
        return isGeneric
                ? ViewUtils.createHomeClickListener(context)
                : ViewUtils.createStartActivityListener(context);

    }

    public static void applyClickListeners(
            Context context,
            boolean isGeneric,
            ImageView imageView,
            TextView titleView,
            TextView componentView,
            ConstraintLayout layout) {

        // One listener instance is shared by all four views, so a tap anywhere on the card behaves
        // the same.
        View.OnClickListener listener = selectClickListener(context, isGeneric);
        imageView.setOnClickListener(listener);
        titleView.setOnClickListener(listener);
        componentView.setOnClickListener(listener);
        layout.setOnClickListener(listener);
    }

    public static void setFormattedText(Context context, String first, String second, TextView textView) {
        textView.setText(context.getResources().getString(StringIds.pair_format, first, second));
    }

    public static ImageView loadImageInto(Context context, ImageLoader imageLoader, View component, ImageView imageView, String url, int dpSize) {
        return BillboardHelper.loadImage(
                context,
                imageLoader,
                component,
                imageView,
                url,
                dpSize);
    }

    /**
     * Only generic buttons get new text: one label when isEmpty is false and another when it is
     * true. For other buttons the text stays an empty string, so setText is skipped and the
     * existing label remains. The click listener is set in both cases.
     */
    public static void styleButton(Context context, Button component, Typeface regularFont, boolean isGeneric, boolean isEmpty) {

        component.setTypeface(regularFont);

        View.OnClickListener listener = selectClickListener(context, isGeneric);

        String text = "";

        if (isGeneric) {
            text = context.getResources().getString(
                    !isEmpty ? StringIds.generic_button_label : StringIds.generic_empty_button_label);
        }

        if (!text.isEmpty()) {
            component.setText(text);
        }
        component.setOnClickListener(listener);
    }

    public static void setTextViews(TextView titleView, TextView componentView, String title, String component) {

        titleView.setText(title);
        componentView.setText(component);
    }
}
