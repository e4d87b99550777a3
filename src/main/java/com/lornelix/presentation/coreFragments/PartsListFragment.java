/*
 * Shows a model's parts list. The arguments fill the header, and the documents link emits on
 * docsSubject. loadParts subscribes to the controller's parts, error and message subjects before
 * it requests the list. The first of these to emit ends all three subscriptions and either fills
 * the RecyclerView or shows its text in the message view. A host activity that implements
 * ValidationListener gets onFailure with TAG on resume and onSuccess on pause.
 */
package com.lornelix.presentation.coreFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.partsList.Parts;
import com.selveno.domain.models.partsList.PartsData;

import java.util.ArrayList;
import java.util.List;

import api.ValidationListener;
import app.brivino.PartsDataHolder;
import app.contractor.PartsListController;
import app.contractor.web.FontLoader;
import app.locator.ServiceLocator;
import app.productlist.PartsItemViewHolder;
import callbacks.ActionCallback;
import rx.Subscription;
import subjects.Subject2;

/**
 * The parts list (bill of materials) of a model. A link at the top switches to the model's
 * documents through {@link #docsSubject}.
 * Arguments: "partsListBrandKey", "partsListCriteriaKey", "partsListModelDescription",
 * "partsListVisibility" (whether the documents link shows).
 */
public class PartsListFragment extends BaseFragment {

    public static final String TAG = "PartsListFragment";

    /** Emits when the user asks for the documents. */
    public final Subject2<Object> docsSubject = Subject2.create();

    private ValidationListener host;
    private RecyclerView partsList;
    private TextView messageText;
    /**
     * Kept so release can end all three subscriptions together.
     */
    private Subscription partsSubscription;
    private Subscription errorSubscription;
    private Subscription messageSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parts_list;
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
        // Without arguments every lookup falls back to its default: empty description and brand, a
        // hidden documents link and a null criteria key.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();

        TextView descriptionText = rootView.findViewById(R.id.parts_model_description);
        descriptionText.setTypeface(FontLoader.getBoldFont(getActivity()));
        descriptionText.setText(args.getString("partsListModelDescription", ""));
        TextView brandText = rootView.findViewById(R.id.parts_brand);
        brandText.setTypeface(FontLoader.getRegularFont(getActivity()));
        brandText.setText(args.getString("partsListBrandKey", ""));

        Button docsButton = rootView.findViewById(R.id.parts_docs_link);
        // The link shows only when partsListVisibility is true; when the key is absent it is gone.
        docsButton.setVisibility(args.getBoolean("partsListVisibility", false) ? View.VISIBLE : View.GONE);
        docsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                docsSubject.onNext(true);
            }
        });

        messageText = rootView.findViewById(R.id.parts_message);
        messageText.setTypeface(FontLoader.getRegularFont(getActivity()));
        partsList = rootView.findViewById(R.id.parts_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        partsList.setLayoutManager(layoutManager);
        // Dividers follow the layout manager's orientation, which is vertical by default.
        partsList.addItemDecoration(new DividerItemDecoration(partsList.getContext(), layoutManager.getOrientation()));

        // Runs on every view creation, so each new view issues its own request.
        loadParts(args.getString("partsListCriteriaKey"));
        return rootView;
    }

    private void loadParts(String criteriaKey) {
        messageText.setText(R.string.parts_loading);
        messageText.setVisibility(View.VISIBLE);
        PartsListController controller = ServiceLocator.get(PartsListController.class);
        // Subscribing before requestPartList means a result emitted during that call still reaches
        // these callbacks.
        partsSubscription = controller.partsSubject.subscribe(new ActionCallback<Object>() {
            @Override
            public void call(Object result) {
                // Releasing first makes the handling one-shot: whichever subject emits first ends
                // all three subscriptions, and later emissions are ignored.
                release();
                showParts(((Parts) result).parts);
            }
        });
        // Shared by the error and message subjects. It shows the emitted value as text and leaves
        // the list as it was.
        ActionCallback<Object> errorCallback = new ActionCallback<Object>() {
            @Override
            public void call(Object message) {
                release();
                // The fragment may be detached by the time the callback runs; the text is then
                // dropped.
                if (isAdded()) {
                    messageText.setText(String.valueOf(message));
                    messageText.setVisibility(View.VISIBLE);
                }
            }
        };
        errorSubscription = controller.partsErrorSubject.subscribe(errorCallback);
        messageSubscription = controller.partsMessageSubject.subscribe(errorCallback);
        controller.requestPartList(criteriaKey);
    }

    /**
     * The null checks cover a callback running before loadParts has assigned all three fields.
     */
    private void release() {
        if (partsSubscription != null) {
            partsSubscription.unsubscribe();
        }
        if (errorSubscription != null) {
            errorSubscription.unsubscribe();
        }
        if (messageSubscription != null) {
            messageSubscription.unsubscribe();
        }
    }

    private void showParts(List<PartsData> parts) {
        // Results that arrive after the fragment was detached are dropped.
        if (!isAdded()) {
            return;
        }
        if (parts == null || parts.isEmpty()) {
            messageText.setText(R.string.parts_empty);
            messageText.setVisibility(View.VISIBLE);
            partsList.setVisibility(View.GONE);
            return;
        }
        messageText.setVisibility(View.GONE);
        partsList.setVisibility(View.VISIBLE);
        final List<PartsDataHolder> holders = new ArrayList<>();
        for (PartsData part : parts) {
            holders.add(new PartsDataHolder(part));
        }
        // A fresh adapter over the wrapped parts replaces any earlier one; its rows stay fixed
        // once it is set.
        partsList.setAdapter(new RecyclerView.Adapter<PartsItemViewHolder>() {
            @NonNull
            @Override
            public PartsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Created per row with a placeholder part; onBind gives it the row's part.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
                // holders.get(0) cannot fail here because showParts returns early on a null or
                // empty list and never builds an adapter for it.
                return new PartsItemViewHolder(view, holders.get(0), "searchBom", getActivity());
            }

            @Override
            public void onBindViewHolder(@NonNull PartsItemViewHolder holder, int position) {
                holder.bind(holders.get(position));
            }

            @Override
            public int getItemCount() {
                return holders.size();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is reported when the activity does not implement ValidationListener.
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
        // Ending the subscriptions before the view goes keeps a late result from touching views of
        // a destroyed layout; the next onCreateView subscribes anew.
        release();
        super.onDestroyView();
    }
}
