/*
 * Shows one kind of search result in a RecyclerView, chosen by the searchType string: products,
 * outdoor models, "ahri" products, BOM parts, search documents or "ahriMatchups" selection rows.
 * The raw data object is cast for the mode and stored in a typed list field when a holder is
 * created, and binding then reads that field, so creation must come before binding.
 * getItemViewType stores the queried position in a shared field, and onCreateViewHolder reads it
 * for the parts and matchup modes. Product modes ask for more rows through loadMoreSubject as the
 * user scrolls. The Filter narrows products or matchups to "InStore" rows and restores a saved
 * full list for any other text.
 */
package app.adapters.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import items.DocumentItem;
import preferences.AppPreferences;
import app.locator.ServiceLocator;
import app.brivino.PartsDataHolder;
import app.productlist.DocumentViewHolder;
import app.productlist.PartsItemViewHolder;
import app.productlist.ProductResultViewHolder;
import app.productlist.ProductSearchViewHolder;
import app.productlist.ProductViewHolder;
import app.products.ProductModel;
import app.res.LayoutIds;

import com.selveno.domain.models.documents.SuccessSearchDocuments;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Typed views of data, each filled in onCreateViewHolder for its own mode; the fields for
     * other modes stay null.
     */
    public SuccessSearchDocuments searchDocuments;
    public ArrayList<ProductModel> displayedProducts;
    public ArrayList<DocumentItem> filteredItems;
    /**
     * Receives the first product each time a product-mode holder is created.
     */
    public xn.b_2<Object> headerSubject;
    public ArrayList<PartsDataHolder> bomItems;
    public Object data;
    /**
     * Snapshot of the unfiltered product list, filled by the first "InStore" pass and copied back
     * for any other filter text.
     */
    public ArrayList<ProductModel> allProducts = new ArrayList<>();
    public Activity activity;
    /**
     * Plays the same snapshot role as allProducts, but for matchup rows.
     */
    public ArrayList<DocumentItem> allDocuments = new ArrayList<>();
    /**
     * Outdoor-model holders report taps through this instead of opening details.
     */
    public subjects.Subject2<DataProductSearch> selectedModels = subjects.Subject2.P();


    private ProductViewHolder stockHolder;
    private ProductSearchViewHolder productHolder;
    private PartsItemViewHolder bomHolder;
    private DocumentViewHolder documentHolder;
    private ProductResultViewHolder selectionHolder;
    /**
     * Last page for which more rows were requested; starting at -1 lets page 0 trigger a request
     * too.
     */
    private int requestedPage = -1;
    /**
     * Current page number from setPage; page * 15 is the loaded-row mark that paging compares
     * against.
     */
    private int page;
    /**
     * Only the five-argument constructor sets this; the four-argument one leaves it false.
     */
    private boolean enableStocks;

    public String source;
    private String searchType;
    /**
     * Row count reported to RecyclerView; set once from data at construction, and later changed
     * only by filtering.
     */
    int itemCount = 0;
    /**
     * Written by getItemViewType and read by onCreateViewHolder to pick the row a new parts or
     * matchup holder starts with.
     */
    public int position;

    /**
     * Not set here; callers assign it to receive load-more requests, and while it is null no
     * request is recorded.
     */
    public xn.b_2<Object> loadMoreSubject;

    /**
     * data must match searchType: a list for the product, ahri, BOM and matchup modes, and a
     * SuccessSearchDocuments for searchDocs.
     */
    public SearchResultsAdapter(Activity activity, Object data, String source, String searchType, boolean enableStocks) {
        this.headerSubject = xn.b_2.P();
        this.searchType = searchType;
        this.data = data;
        this.source = source;
        this.activity = activity;
        this.enableStocks = enableStocks;
        initItemCount();
    }

    public SearchResultsAdapter(Activity activity, Object data, String source, String searchType) {
        this.headerSubject = xn.b_2.P();
        this.searchType = searchType;
        this.data = data;
        this.source = source;
        this.activity = activity;
        initItemCount();
    }

    /**
     * Every list mode counts the list size, and searchDocs counts getData(). Null data, or a
     * searchType that matches no branch, leaves the count at 0, so no rows are shown.
     */
    private void initItemCount() {
        if(searchType.equals("searchProducts") || searchType.equals("searchOutdoorModel")){
            itemCount = data != null ? ((ArrayList) data).size() : 0;

        }else if(searchType.equals("ahri")){
            itemCount = data != null ? ((ArrayList) data).size() : 0;

        }else if(searchType.equals("searchBom")){
            itemCount = data != null ? ((ArrayList) data).size() : 0;

        }else if(searchType.equals("searchDocs")){
            itemCount = data != null ? ((SuccessSearchDocuments) data).getData().size() : 0;
        }else if(searchType.equals("ahriMatchups")){
            itemCount = data != null ? ((ArrayList) data).size() : 0;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 0:

                // displayedProducts becomes the same list object as data, so later filtering
                // clears and refills the caller's list.
                displayedProducts = (ArrayList<ProductModel>) data;

                // Reads the first product, so the list must not be empty when a holder is created.
                headerSubject.onNext(displayedProducts.get(0));

                View itemView = inflater.inflate(LayoutIds.item_product_search, parent, false);

                ProductViewHolder vh = new ProductViewHolder(itemView, source, activity);

                // Outdoor-model rows show prices and report taps through selectedModels instead of
                // opening details. Stock-enabled product searches take their price override from
                // the deeplink image preference.
                if(searchType.equals("searchOutdoorModel")){
                    vh.setShowPriceFlag(true);

                    vh.setOpenDetailsOnClick(false);

                    vh.setClickSubject(selectedModels);
                }else if(searchType.equals("searchProducts") && enableStocks){

                    AppPreferences appPreferences = ServiceLocator.get(AppPreferences.class);

                    vh.setShowPriceOverride(appPreferences.isShowProdImageForDeeplink(activity));

                }

                viewHolder = vh;

                break;

            case 1:

                bomItems = (ArrayList<PartsDataHolder>) data;

                View itemView4 = inflater.inflate(LayoutIds.item_search_result, parent, false);

                // position is the row whose type RecyclerView queried before asking for this
                // holder; the holder gets that part at construction, and bind later sets the part
                // for the row it is bound to.
                PartsItemViewHolder vh4 = new PartsItemViewHolder(itemView4, bomItems.get(position), searchType, activity);

                viewHolder = vh4;

                break;

            case 2:

                searchDocuments = (SuccessSearchDocuments) data;

                View itemView2 = inflater.inflate(LayoutIds.item_search_result, parent, false);

                DocumentViewHolder vh2 = new DocumentViewHolder(itemView2, searchType, activity);

                viewHolder = vh2;

                break;

            case 3:

                displayedProducts = (ArrayList<ProductModel>) data;

                View itemView3 = inflater.inflate(LayoutIds.item_search_result, parent, false);

                ProductSearchViewHolder vh3 = new ProductSearchViewHolder(itemView3, source, activity);

                viewHolder = vh3;

                break;

            case 4:

                filteredItems = (ArrayList<DocumentItem>) data;

                View itemView5 = inflater.inflate(LayoutIds.item_ahri_matchup, parent, false);

                // Only the first matchup starts out selected.
                filteredItems.get(position).selected = position == 0;

                // The holder is also told whether it was created for the first row.
                viewHolder = new ProductResultViewHolder(itemView5, activity, position == 0);

                break;
        }

        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        viewTypeOf(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        viewTypeOf(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every bound row's view is marked selected, whatever its data.
        holder.itemView.setSelected(true);

        int viewType = viewTypeOf(holder);

        switch (viewType) {

            case 0:

                stockHolder = ((ProductViewHolder) holder);

                // Rows are looked up by getAdapterPosition(), while the position argument drives
                // paging.
                int stockHolderPos = stockHolder.getAdapterPosition();

                stockHolder.bind(displayedProducts.get(stockHolderPos));

                maybeLoadNextPage(position);

                break;

            case 1:

                bomHolder = ((PartsItemViewHolder) holder);

                int bomHolderPos= bomHolder.getAdapterPosition();

                bomHolder.bind(bomItems.get(bomHolderPos));

                break;

            case 2:

                documentHolder = ((DocumentViewHolder) holder);

                int documentHolderPos = documentHolder.getAdapterPosition();

                documentHolder.bind(searchDocuments.getData().get(documentHolderPos));

                break;

            case 3:

                productHolder = ((ProductSearchViewHolder) holder);

                int productHolderPos = productHolder.getAdapterPosition();

                productHolder.bind(displayedProducts.get(productHolderPos));

                maybeLoadNextPage(position);

                break;

            case 4:

                selectionHolder = ((ProductResultViewHolder) holder);

                int selectionHolderPos = selectionHolder.getAdapterPosition();

                // Each bind rewrites the flag: row 0 becomes selected and every other row
                // unselected, overwriting any earlier value.
                filteredItems.get(selectionHolderPos).selected = selectionHolderPos == 0;

                selectionHolder.bind(filteredItems.get(selectionHolderPos));

                break;

        }


    }

    public int viewTypeOf(RecyclerView.ViewHolder holder){
        return holder.getItemViewType();
    }

    // Pages hold 15 items; asks once per page for more when the bound row is within 10 of the loaded end.
    private void maybeLoadNextPage(int position) {
        int radar = page * 15;

        // Example: page 2 gives radar 30. With 30 products loaded, requestedPage 1 and a bind at
        // position 20, 20 + 10 >= 30 holds, so page 2 is requested once. Later binds skip the
        // request until setPage raises page.
        if(displayedProducts.size() >= radar && requestedPage < page && position + 10 >= radar){

            if(loadMoreSubject != null) {
                // Recorded only when a request actually goes out, so while the subject is null
                // each later bind tries again.
                requestedPage = page;
                loadMoreSubject.onNext(false);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Side effect: onCreateViewHolder reads this stored value as the row whose holder is being
        // created.
        this.position = position;

        // Types: 0 for products and outdoor models, 3 for ahri, 1 for BOM, 4 for matchups;
        // searchDocs and any other string fall through to 2.
        if(searchType.equals("searchProducts") || searchType.equals("searchOutdoorModel")){
            return 0;
        }else if(searchType.equals("ahri")){
            return 3;
        }else if(searchType.equals("searchBom")){
            return 1;
        }else if(searchType.equals("ahriMatchups")){
            return 4;
        }else {
            return 2;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row positions, so they shift when filtering removes rows.
        return position;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. searchBom and searchDocs leave values null,
                // and publishResults then only redraws.
                String charString = constraint.toString();
                FilterResults filterResults = new FilterResults();

                if(searchType.equals("searchProducts") || searchType.equals("ahri") || searchType.equals("searchOutdoorModel")) {

                    filterResults.values = filterProducts(charString);

                } else if(searchType.equals("ahriMatchups")){

                    filterResults.values = filterItems(charString);
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List result = (List) results.values;
                if(searchType.equals("searchProducts") || searchType.equals("ahri") || searchType.equals("searchOutdoorModel")) {
                    // Clears and refills in place, so displayedProducts stays the same list object
                    // that binding and paging read.
                    displayedProducts.clear();
                    displayedProducts.addAll(result);
                    itemCount = displayedProducts.size();
                }
                // The product list is updated here on the main thread; filterItems edits its list
                // in place and sets itemCount itself. This redraw picks up the new row count.
                notifyDataSetChanged();
            }
        };
    }

    // "InStore" drops products whose stock quantity is zero; any other text restores the saved full list.
    private ArrayList<ProductModel> filterProducts(String charString) {
        ArrayList<ProductModel> filtered;
        if (charString.equals("InStore")) {
            // The snapshot is taken only while allProducts is empty, so repeated "InStore" passes
            // keep the first, unfiltered list instead of an already filtered one.
            if(allProducts.size() == 0){
                allProducts.addAll(displayedProducts);
            }
           // Filters a copy, which leaves displayedProducts unchanged until publishResults.
           filtered = new ArrayList<>(displayedProducts);
           for(int i = 0; i < filtered.size(); i++){
             // Products with no details or no stock record are kept; only a known quantity of 0
             // removes a product.
             if(filtered.get(i).getDetails() != null &&  filtered.get(i).getDetails().stock != null) {

                 if ((filtered.get(i).getDetails().stock.quantity == 0)) {
                     filtered.remove(i);

                     // Stepping back re-checks index i, which now holds the next product; without
                     // it, the second of two adjacent zero-stock products would stay in the list.
                     i--;
                 }
             }
           }
        } else {
            // If "InStore" has not run yet, allProducts is empty and this returns an empty list.
            filtered = new ArrayList<>(allProducts);
        }

        return filtered;
    }

    // "InStore" keeps only selected or in-store items; any other text restores the saved full list.
    private ArrayList<DocumentItem> filterItems(String charString) {
        if (charString.equals("InStore")) {
            if(allDocuments.size() == 0){
                allDocuments.addAll(filteredItems);
            }

            // Unlike filterProducts, this removes rows from filteredItems itself, so the shared
            // list changes during performFiltering. A row stays if it is selected or in store.
            for(int i = 0; i < filteredItems.size(); i++){
                if (!(filteredItems.get(i).selected || filteredItems.get(i).inStore)) {
                    filteredItems.remove(i);
                    i--;
                }
            }
        } else {
            // Restores the snapshot into the same list object that binding reads.
            filteredItems.clear();
            filteredItems.addAll(allDocuments);
        }

        // Set here rather than in publishResults, because publishResults updates the count only
        // for product modes.
        itemCount = filteredItems.size();

        return filteredItems;
    }

    /**
     * Callers raise this as pages arrive; maybeLoadNextPage compares it with requestedPage so that
     * each page is requested once.
     */
    public void setPage(int page) {
        this.page = page;
    }

}
