/*
 * Displays one search document in a list row, with its criteria key as the bold title and its
 * description below, and opens a detail screen for it when the row is tapped. The constructor
 * looks up the controller and the two text views once. bind must run before any tap, because it
 * stores the document and attaches the click listener, and openDetails later reads that stored
 * document.
 */
package app.productlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contractor.ContractorAssistController;
import app.contractor.web.FontLoader;

import com.selveno.domain.models.documents.DataSearchDocs;
import com.selveno.presentation.activity.SearchDetailFragmentActivity;

import app.locator.ServiceLocator;

import network.ConnectivityService;

import res.ViewIds;

public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set by bind and null until the first bind.
     */
    public DataSearchDocs document;
    private Context context;
    TextView titleView;
    TextView descriptionView;
    private ContractorAssistController navigator;

    public DocumentViewHolder(View itemView, String currentFragment, Context context) {
        super(itemView);
        this.context = context;
        navigator = ServiceLocator.get(ContractorAssistController.class);

        titleView = itemView.findViewById(ViewIds.title);
        descriptionView = itemView.findViewById(ViewIds.description);
        titleView.setTypeface(FontLoader.getBoldFontDefault(context));
        descriptionView.setTypeface(FontLoader.getRegularFont(context));
    }

    /**
     * Rebinding a recycled row replaces the stored document, so a later tap opens whichever
     * document was bound last.
     */
    public void bind(DataSearchDocs document) {
        this.document = document;
        titleView.setText(document.getCriteriaKey());
        descriptionView.setText(document.getDescription());
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openDetails(document);
    }

    /**
     * Starts the detail screen only when ConnectivityService reports a network. Otherwise it calls
     * clearResetSignal on the controller and starts nothing.
     */
    private void openDetails(DataSearchDocs document) {
        if (new ConnectivityService().isNetworkAvailable(context)) {
            Intent myIntent = new Intent(context, SearchDetailFragmentActivity.class);
            myIntent.putExtra("currentFragment", "productDetailsDocs");
            myIntent.putExtra("documentsCriteriaKey", document.getCriteriaKey());
            myIntent.putExtra("documentsDescription", document.getDescription());
            myIntent.putExtra("documentsImageUrl", "");
            myIntent.putExtra("documentsVisibility", true);
            context.startActivity(myIntent);
        } else {
            navigator.clearResetSignal();
        }
    }
}
