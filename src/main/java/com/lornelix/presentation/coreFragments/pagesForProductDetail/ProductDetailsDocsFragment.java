/*
 * Shows a product's documents as tappable rows under a header taken from the fragment arguments,
 * and opens the tapped document in DocumentViewingActivity. onCreateView binds the header and
 * parts link, then calls loadDocuments, which shows a loading message, subscribes to the
 * controller's documents and error subjects and only then sends the request. The first reply on
 * either subject ends both subscriptions and either fills the list or shows the error text. The
 * view fields messageText and documentsContainer are set in onCreateView and read later by the
 * reply callbacks.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.documents.SuccessResultsDocuments;
import com.selveno.presentation.activity.DocumentViewingActivity;

import java.util.List;

import api.ValidationListener;
import app.contractor.ProductDetailController;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;
import app.locator.ServiceLocator;
import callbacks.ActionCallback;
import rx.Subscription;
import subjects.Subject2;

/**
 * A product's documents (manuals, spec sheets...): each opens in the document viewer. A link at
 * the bottom switches to the product's parts list through {@link #partsSubject}.
 * Arguments: "documentsCriteriaKey", "documentsDescription", "documentsImageUrl",
 * "documentsVisibility" (whether the parts link shows).
 */
public class ProductDetailsDocsFragment extends BaseFragment {

    public static final String TAG = "ProductDetailsDocsFragment";

    /** Emits when the user asks for the parts list. */
    public final Subject2<Object> partsSubject = Subject2.create();

    /**
     * Stays null unless the hosting activity implements ValidationListener; every use checks for
     * null first.
     */
    private ValidationListener host;
    private LinearLayout documentsContainer;
    private TextView messageText;
    /**
     * Kept so release() can stop listening to the controller's shared subjects.
     */
    private Subscription documentsSubscription;
    private Subscription errorSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product_details_docs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof ValidationListener) {
            host = (ValidationListener) getActivity();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        // With no arguments, every lookup below falls back to its default: empty description, no
        // image, hidden parts link and a null criteria key.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();

        TextView descriptionText = rootView.findViewById(R.id.docs_description);
        descriptionText.setTypeface(FontLoader.getBoldFont(getActivity()));
        descriptionText.setText(args.getString("documentsDescription", ""));
        ImageView imageView = rootView.findViewById(R.id.docs_image);
        String imageUrl = args.getString("documentsImageUrl");
        // A null or empty URL hides the image view instead of calling the loader.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            new ImageLoader(getActivity()).loadUrl(getActivity(), imageUrl, imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }

        messageText = rootView.findViewById(R.id.docs_message);
        messageText.setTypeface(FontLoader.getRegularFont(getActivity()));
        documentsContainer = rootView.findViewById(R.id.docs_list);

        Button partsButton = rootView.findViewById(R.id.docs_parts_link);
        // The default of false keeps the parts link hidden when the argument is absent.
        partsButton.setVisibility(args.getBoolean("documentsVisibility", false) ? View.VISIBLE : View.GONE);
        partsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partsSubject.onNext(true);
            }
        });

        // Runs last because loadDocuments and its callbacks write to messageText and
        // documentsContainer, which are assigned above.
        loadDocuments(args.getString("documentsCriteriaKey"));
        return rootView;
    }

    /**
     * The subscriptions are made before the request, so a reply emitted as a result of
     * requestProductDocuments reaches both callbacks.
     */
    private void loadDocuments(String criteriaKey) {
        messageText.setText(R.string.docs_loading);
        messageText.setVisibility(View.VISIBLE);
        ProductDetailController controller = ServiceLocator.get(ProductDetailController.class);
        documentsSubscription = controller.documentsSubject.subscribe(new ActionCallback<SuccessResultsDocuments>() {
            @Override
            public void call(SuccessResultsDocuments documents) {
                // Whichever subject replies first ends both subscriptions, so later emissions of
                // the controller's subjects no longer reach this fragment.
                release();
                // A null response becomes a null list, which showDocuments treats like an empty
                // one.
                showDocuments(documents == null ? null : documents.documents);
            }
        });
        errorSubscription = controller.documentsError.subscribe(new ActionCallback<Throwable>() {
            @Override
            public void call(Throwable error) {
                release();
                // The error can arrive after the fragment is detached; the message is then
                // dropped.
                if (isAdded()) {
                    messageText.setText(error.getMessage());
                    messageText.setVisibility(View.VISIBLE);
                }
            }
        });
        controller.requestProductDocuments(criteriaKey);
    }

    /**
     * Called from both callbacks and from onDestroyView, so it may run more than once; the null
     * checks cover a subscription that was never made.
     */
    private void release() {
        if (documentsSubscription != null) {
            documentsSubscription.unsubscribe();
        }
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
        }
    }

    private void showDocuments(List<SuccessResultsDocuments.Document> documents) {
        // A reply that arrives after detaching leaves the views untouched.
        if (!isAdded()) {
            return;
        }
        // Clears earlier rows so the list shows only this reply's documents.
        documentsContainer.removeAllViews();
        // Null and empty lists both end with the docs_empty message in place of the list.
        if (documents == null || documents.isEmpty()) {
            messageText.setText(R.string.docs_empty);
            messageText.setVisibility(View.VISIBLE);
            return;
        }
        messageText.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Adds one inflated TextView row per document, in list order; the loop variable is final
        // so each click listener keeps its own document.
        for (final SuccessResultsDocuments.Document document : documents) {
            TextView row = (TextView) inflater.inflate(R.layout.item_document_link, documentsContainer, false);
            row.setTypeface(FontLoader.getRegularFont(getActivity()));
            row.setText(document.title);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DocumentViewingActivity.class);
                    intent.putExtra("documentUri", document.url);
                    intent.putExtra("documentViewPageTitle", document.title);
                    startActivity(intent);
                }
            });
            documentsContainer.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (host != null) {
            host.onFailure(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (host != null) {
            host.onSuccess(TAG);
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions end before the view is torn down, so a late reply cannot reach callbacks
        // that write to the views.
        release();
        super.onDestroyView();
    }
}
