/*
 * Backs a typeahead results list whose rows are built differently for each search type, with the
 * results held as plain Objects. getView picks a builder from searchType, casts the result at that
 * index to the model the builder expects and inflates a fresh row. Selectable rows publish the
 * tapped model on the clicks subject. A document result can instead be a search-all row whose
 * button opens the full search screen. The search type is fixed at construction, while setResults
 * swaps the list and refreshes.
 */
package app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.domain.models.documents.DataTypeaheadDocs;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import app.contractor.web.FontLoader;

import java.util.ArrayList;

import app.locator.ServiceLocator;
import ui.AppNavigator;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import subjects.Subject2;
import superseded.SupersededResponse;

public class TypeaheadAdapter extends BaseAdapter {
    private Context context;
    /**
     * Every element must match the model type implied by searchType, because getView casts without
     * checking; a mismatch throws ClassCastException.
     */
    private ArrayList<Object> results;
    private String searchType;
    /**
     * Emits the model of a tapped row: DataProductSearch, TypeaheadData, SupersededResponse.Result
     * or DataTypeaheadDocs, depending on searchType.
     */
    public Subject2<Object> clicks;

    public TypeaheadAdapter(Context contextValue, ArrayList<Object> resultsValue, String value) {
        context = contextValue;
        searchType = value;
        results = resultsValue;


        clicks = Subject2.create();

    }

    /**
     * Used only for local grouping inside each builder and never attached to the row; container is
     * set only by the builders that add a content description.
     */
    class TypeaheadViewHolder {
        LinearLayout container;
        TextView primaryText;
        TextView secondaryText;

    }

    public void setResults(ArrayList<Object> newResults) {
        // Keeps the caller's list object itself rather than a copy, and the adapter reads from it
        // directly afterwards.
        this.results = newResults;
        this.notifyDataSetChanged();

    }

    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int index) {
        return results.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Positions in the accessibility text are 1-based: index 0 gives "1" and index 4 gives
        // "5".
        String position = String.valueOf(index + 1);
        // searchType must be non-null because equals is called on it, and any value other than the
        // four named here falls through to the documents builder.
        if (searchType.equals("searchProducts") || searchType.equals("searchOutdoorModel")) {
            return createProductView((DataProductSearch) results.get(index), mInflater, position);
        }

        if (searchType.equals("searchBom")) {
            return createBomView((TypeaheadData) results.get(index), mInflater, position);
        }

        if (searchType.equals("searchSuperseded")) {
            return createSupersededView((SupersededResponse.Result) results.get(index), mInflater, position);
        }

        return createDocsView((DataTypeaheadDocs) results.get(index), mInflater);
    }

    private View createDocsView(final DataTypeaheadDocs item, LayoutInflater mInflater) {
        final TypeaheadAdapter.TypeaheadViewHolder holder = new TypeaheadAdapter.TypeaheadViewHolder();
        View returnView;
        // A search-all item gets its own layout and skips the code handling below.
        if (item.searchAll) {
            returnView = createSearchAllView(item.getName(), mInflater);
        } else {
            returnView = mInflater.inflate(LayoutIds.typeaheadRow, null);
            holder.primaryText = returnView.findViewById(ViewIds.typeaheadPrimaryText);
            holder.secondaryText = returnView.findViewById(ViewIds.typeaheadSecondaryText);
            holder.secondaryText.setText(item.getName());
            holder.secondaryText.setTypeface(FontLoader.getRegularFont(context));
            holder.primaryText.setTypeface(FontLoader.getRegularFont(context));
            // Rows whose code is the string "-1" show an empty code and get no click listener, so
            // they cannot be selected.
            if (!item.getCode().equals(String.valueOf(-1))) {
                holder.primaryText.setText(item.getCode());
                returnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks.onNext(item);
                    }
                });
            } else {
                holder.primaryText.setText("");
            }
        }
        return returnView;
    }

    private View createBomView(final TypeaheadData item, LayoutInflater mInflater, String position) {
        View returnView;
        TypeaheadAdapter.TypeaheadViewHolder holder = new TypeaheadAdapter.TypeaheadViewHolder();
        returnView = mInflater.inflate(LayoutIds.typeaheadRow, null);
        String accessabilityPosition = String.valueOf(position);
        // The 1-based position is substituted into the bomResultPosition format, for example "3"
        // for the third row.
        accessabilityPosition = String.format(context.getString(StringIds.bomResultPosition), accessabilityPosition);
        holder.container = returnView.findViewById(ViewIds.typeaheadContainer);
        holder.container.setContentDescription(accessabilityPosition);
        holder.primaryText = returnView.findViewById(ViewIds.typeaheadPrimaryText);
        holder.secondaryText = returnView.findViewById(ViewIds.typeaheadSecondaryText);
        holder.secondaryText.setText(item.name);
        holder.secondaryText.setTypeface(FontLoader.getRegularFont(context));

        // A selectable row shows the description alone if it already contains the code, and
        // otherwise prefixes it with the code. With code "A12", the description "A12 valve" shows
        // as "A12 valve", and the description "valve" also shows as "A12 valve".
        if (!item.code.equalsIgnoreCase(String.valueOf(-1))) {
            if (item.description != null && item.code != null && item.description.contains(item.code)) {
                holder.primaryText.setText(item.description);
            } else {
                holder.primaryText.setText(item.code + " " + item.description);
            }

            holder.primaryText.setTypeface(FontLoader.getRegularFont(context));
            returnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks.onNext(item);

                }
            });
        } else {
            // A non-selectable row shows only the description and gets no listener.
            holder.primaryText.setText(item.description);
        }
        return returnView;
    }

    private View createProductView(final DataProductSearch product, LayoutInflater mInflater, String position) {
        View returnView;
        TypeaheadAdapter.TypeaheadViewHolder holder = new TypeaheadAdapter.TypeaheadViewHolder();
        returnView = mInflater.inflate(LayoutIds.typeaheadRow, null);
        String accessabilityPosition = String.valueOf(position);
        accessabilityPosition = String.format(context.getString(StringIds.productResultPosition), accessabilityPosition);
        holder.container = returnView.findViewById(ViewIds.typeaheadContainer);
        holder.container.setContentDescription(accessabilityPosition);
        holder.secondaryText = returnView.findViewById(ViewIds.typeaheadSecondaryText);
        holder.secondaryText.setTypeface(FontLoader.getRegularFont(context));
        holder.primaryText = returnView.findViewById(ViewIds.typeaheadPrimaryText);
        holder.primaryText.setTypeface(FontLoader.getRegularFont(context));

        // A selectable product shows its title over its subtitle. A "-1" code instead puts the
        // title in the secondary line, leaves the primary line empty and adds no listener.
        if (!product.getCode().equalsIgnoreCase(String.valueOf(-1))) {
            holder.primaryText.setText(product.getTitle());
            holder.secondaryText.setText(product.getSubtitle());
            returnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks.onNext(product);
                }
            });
        } else {
            holder.secondaryText.setText(product.getTitle());
        }
        return returnView;
    }

    private View createSupersededView(final SupersededResponse.Result item, LayoutInflater mInflater, String position) {
        TypeaheadAdapter.TypeaheadViewHolder holder = new TypeaheadAdapter.TypeaheadViewHolder();
        View returnView = mInflater.inflate(LayoutIds.typeaheadRow, null);
        holder.container = returnView.findViewById(ViewIds.typeaheadContainer);
        // getString with a format argument does the same substitution that String.format does in
        // the other builders.
        String accessabilityPosition = context.getString(StringIds.supersededResultPosition, position);
        holder.container.setContentDescription(accessabilityPosition);
        holder.primaryText = returnView.findViewById(ViewIds.typeaheadPrimaryText);
        holder.secondaryText = returnView.findViewById(ViewIds.typeaheadSecondaryText);
        holder.secondaryText.setText(item.secondary);
        holder.secondaryText.setTypeface(FontLoader.getRegularFont(context));
        holder.primaryText.setText(item.primary);
        // Superseded rows have no "-1" check, so every one of them is clickable.
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.onNext(item);
            }
        });
        return returnView;
    }

    private View createSearchAllView(final String searchTerm, LayoutInflater mInflater) {
        View returnView;
        returnView = mInflater.inflate(LayoutIds.typeaheadSearchAll, null);
        Button doneButton = returnView.findViewById(ViewIds.searchAllButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigator is fetched on tap. The intent carries "Documents" as
                // pageComingFromName and the search-all item's name as searchTerm, and it is
                // started from the adapter's context.
                AppNavigator navigator = ServiceLocator.get(AppNavigator.class);
                Intent searchIntent = navigator.searchIntent(context);
                searchIntent.putExtra("pageComingFromName", "Documents");
                searchIntent.putExtra("searchTerm", searchTerm);
                context.startActivity(searchIntent);
            }
        });
        return returnView;
    }
}
