/*
 * Displays one parts-list entry in a list row. On a tap it asks PartsListController for that
 * entry's part list and opens the parts detail screen. The entry is fixed at construction, and the
 * click listener is attached there too, so every tap refers to the item passed to the constructor.
 */
package app.productlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.PartsListController;

import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import app.locator.ServiceLocator;

import com.selveno.domain.models.partsList.PartsList;

import res.ViewIds;

public class PartsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Context context;
    private PartsList.Item item;
    public TextView titleView;
    public TextView brandView;
    public TextView modelView;
    public ImageView thumbnailView;
    public LinearLayout containerLayout;

    public PartsViewHolder(View itemView, PartsList.Item item, Context context) {
        super(itemView);
        this.context = context;
        this.item = item;

        titleView = itemView.findViewById(ViewIds.partTitle);
        brandView = itemView.findViewById(ViewIds.partBrand);
        modelView = itemView.findViewById(ViewIds.partModel);
        thumbnailView = itemView.findViewById(ViewIds.partThumbnail);
        containerLayout = itemView.findViewById(ViewIds.partContainer);
        itemView.setOnClickListener(this);
    }


    /**
     * The part-list request is issued before the screen starts. The same criteria key is also
     * passed along as an extra, together with the brand key and the model description.
     */
    @Override
    public void onClick(View v) {
        PartsListController partsListController = ServiceLocator.get(PartsListController.class);
        partsListController.requestPartList(item.criteriaKey);
        Intent myIntent = new Intent(context, SearchDetailFragmentActivity.class);
        myIntent.putExtra("currentFragment", "productDetailsParts");
        myIntent.putExtra("partsListBrandKey", item.brandKey);
        myIntent.putExtra("partsListModelDescription", item.modelDescription);
        myIntent.putExtra("partsListCriteriaKey", item.criteriaKey);
        context.startActivity(myIntent);
    }

}
