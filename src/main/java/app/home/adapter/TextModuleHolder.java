/*
 * Binds a text module row. The constructor finds the six views and loads the regular typeface
 * once. bind passes those views, the item's title, body and footer text and the item.primary flag
 * to StatisticUtils for content and button styling.
 */
package app.home.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import app.contractor.web.FontLoader;
import app.contractor.web.StatisticUtils;

import res.ViewIds;

public class TextModuleHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private Typeface typeface;
    private TextView titleView;
    private TextView bodyView;
    private TextView footerView;
    private TextView subtitleView;
    private Button actionButton;
    private TextView priceView;
    private View itemView;

    public TextModuleHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        findViews();
        typeface = FontLoader.getRegularFont(activity);
    }

    public void bind(GenericModuleData item) {
        StatisticUtils.applyTitleStyle(activity, subtitleView);
        StatisticUtils.setTextValues(activity, titleView, bodyView, footerView, priceView, item.titleText, item.bodyText, item.footerText);
        StatisticUtils.setupActionButton(activity, activity, typeface, actionButton, item.primary);
    }

    /**
     * Public, but it reads the itemView field, so it works only after the constructor has assigned
     * that field.
     */
    public void findViews() {
        subtitleView = itemView.findViewById(ViewIds.textModuleSubtitle);
        bodyView = itemView.findViewById(ViewIds.textModuleBody);
        footerView = itemView.findViewById(ViewIds.textModuleFooter);
        priceView = itemView.findViewById(ViewIds.textModulePrice);
        actionButton = itemView.findViewById(ViewIds.textModuleButton);
        titleView = itemView.findViewById(ViewIds.textModuleTitle);
    }
}
