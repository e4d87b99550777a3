/*
 * Edits the parts list of a shared claim as a stack of cards, one per part, each writing its
 * fields straight into that part as the user types. Every rebuild goes through showParts, which
 * clears and re-inflates all cards from claim.partsDetailsList. Add, remove, editability changes
 * and the two general-tab callbacks all end there. Each text change and each rebuild recomputes
 * the tab's completion and pushes it on statusSubject, and changes to the first part's replacement
 * number are pushed on generalSubject. The host must set claim and editableSubject before
 * onCreateView for the editability subscription and the first cards to appear.
 */
package com.selveno.presentation.coreFragments.componentFragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.claims.Claim;

import java.util.Map;

import app.contractor.web.FontLoader;
import callbacks.ActionCallback;
import model.CompletionStatus;
import model.TabId;
import subjects.Subject2;

/**
 * Parts tab of a warranty claim: one card per part (failed part number, serial and quantity;
 * replacement part number, quantity and invoice). Edits go straight into the claim's parts list.
 * The tab's completion is reported on {@link #statusSubject} as (TabId.PARTS, status).
 */
public class ClaimTabPartsFragment extends BaseFragment {

    /** The claim being edited; shared with the other tabs. */
    public Claim claim;
    /** Receives (TabId.PARTS, CompletionStatus) whenever the parts change. */
    public Subject2<Object> statusSubject;
    /** Form-wide events: a map with "isEditable" turns editing on or off. */
    public Subject2<Object> editableSubject;
    /** Emits the causal (first) part's replacement part number when it changes. */
    public final Subject2<Object> generalSubject = Subject2.create();

    /** Told by the general tab that the unit changed: the parts are shown again from the claim. */
    public final ActionCallback<Object> generalCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object event) {
            // Rebuilding from the claim is enough because the cards keep no state of their own;
            // before the view exists, showParts returns at once.
            showParts();
        }
    };

    /** Told by the general tab that the claim was reset: the parts are cleared. */
    public final ActionCallback<Object> generalResetCallback = new ActionCallback<Object>() {
        @Override
        public void call(Object event) {
            // Without a claim only the cards are cleared, and showParts then shows just the add
            // button.
            if (claim != null) {
                claim.partsDetailsList.clear();
            }
            showParts();
        }
    };

    /**
     * Null until onCreateView; showParts uses it as its sign that the view exists.
     */
    private LinearLayout partsContainer;
    private Button addButton;
    /**
     * Starts true, so the form is editable until a map with "isEditable" arrives.
     */
    private boolean editable = true;
    /**
     * Guards against a second subscription when onCreateView runs again on the same fragment
     * instance, which would otherwise rebuild the cards once per subscription on every event.
     */
    private boolean editableSubscribed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_claim_tab_parts;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        partsContainer = rootView.findViewById(R.id.claim_parts_container);
        addButton = rootView.findViewById(R.id.claim_parts_add);
        addButton.setTypeface(FontLoader.getRegularFont(getActivity()));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a claim is set do nothing; the new empty part gets its card from
                // the full rebuild.
                if (claim != null) {
                    claim.partsDetailsList.add(new Claim.ClaimPartsDetails());
                    showParts();
                }
            }
        });
        if (editableSubject != null && !editableSubscribed) {
            editableSubscribed = true;
            editableSubject.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object event) {
                    if (event instanceof Map && ((Map<?, ?>) event).containsKey("isEditable")) {
                        // Only a Boolean true enables editing; false, null or any other value,
                        // such as the string "true", disables it.
                        editable = Boolean.TRUE.equals(((Map<?, ?>) event).get("isEditable"));
                        showParts();
                    }
                }
            });
        }
        showParts();
        return rootView;
    }

    /** Rebuilds the part cards from the claim. */
    private void showParts() {
        if (partsContainer == null || getActivity() == null) {
            return;
        }
        partsContainer.removeAllViews();
        // The add button follows editability even when no claim is set.
        addButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        if (claim == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The position passed in decides the card title and whether the card is the causal part.
        for (int i = 0; i < claim.partsDetailsList.size(); i++) {
            partsContainer.addView(createPartCard(inflater, claim.partsDetailsList.get(i), i));
        }
        // Reached only when a claim exists, since both early returns skip the report.
        reportStatus();
    }

    private View createPartCard(LayoutInflater inflater, final Claim.ClaimPartsDetails part, final int index) {
        View card = inflater.inflate(R.layout.item_claim_part, partsContainer, false);
        TextView title = card.findViewById(R.id.claim_part_title);
        title.setTypeface(FontLoader.getBoldFont(getActivity()));
        // The format argument is one-based: the first card gets the causal title with 1, and the
        // third card gets the plain part title with 3.
        title.setText(getString(index == 0 ? R.string.claim_part_causal_title : R.string.claim_part_title, index + 1));

        bindText(card, R.id.claim_part_failed_mpn, part.failedItemMpn, new Setter() {
            @Override
            public void set(String value) {
                part.failedItemMpn = value;
            }
        });
        bindText(card, R.id.claim_part_failed_serial, part.failedSerialNumber, new Setter() {
            @Override
            public void set(String value) {
                part.failedSerialNumber = value;
            }
        });
        bindNumber(card, R.id.claim_part_failed_qty, part.failedQty, new NumberSetter() {
            @Override
            public void set(Integer value) {
                part.failedQty = value;
            }
        });
        bindText(card, R.id.claim_part_replacement_mpn, part.replacementPartMpn, new Setter() {
            @Override
            public void set(String value) {
                part.replacementPartMpn = value;
                // Only the first part's replacement number is forwarded, as the trimmed text, on
                // every change to the field.
                if (index == 0) {
                    generalSubject.onNext(value);
                }
            }
        });
        bindNumber(card, R.id.claim_part_replacement_qty, part.replacementPartQty, new NumberSetter() {
            @Override
            public void set(Integer value) {
                part.replacementPartQty = value;
            }
        });
        bindText(card, R.id.claim_part_invoice, part.replacementInvoiceNumber, new Setter() {
            @Override
            public void set(String value) {
                part.replacementInvoiceNumber = value;
            }
        });

        View removeButton = card.findViewById(R.id.claim_part_remove);
        // Hidden rather than disabled, so a read-only form offers no way to remove a part.
        removeButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index captured at build time is only used to tell whether this was the first
                // card; the rebuild below gives the remaining cards their new positions.
                claim.partsDetailsList.remove(part);
                if (index == 0) {
                    // When the first part goes, the next one becomes the causal part, so its
                    // replacement number is sent, or an empty string when the list is now empty or
                    // that part has none; for example, removing part 1 of [A, B] sends B's number.
                    String causalMpn = claim.partsDetailsList.isEmpty() ? null : claim.partsDetailsList.get(0).replacementPartMpn;
                    generalSubject.onNext(causalMpn == null ? "" : causalMpn);
                }
                showParts();
            }
        });
        return card;
    }

    private interface Setter {
        void set(String value);
    }

    private interface NumberSetter {
        void set(Integer value);
    }

    private void bindText(View card, int id, String value, final Setter setter) {
        EditText field = card.findViewById(id);
        field.setTypeface(FontLoader.getRegularFont(getActivity()));
        field.setText(value == null ? "" : value);
        field.setEnabled(editable);
        // The watcher is added after setText, so filling the field does not write back into the
        // part or trigger a report; the rebuild reports once instead.
        field.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so a field holding only spaces counts as empty in reportStatus.
                setter.set(s.toString().trim());
                reportStatus();
            }
        });
    }

    private void bindNumber(View card, int id, Integer value, final NumberSetter setter) {
        EditText field = card.findViewById(id);
        field.setTypeface(FontLoader.getRegularFont(getActivity()));
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setText(value == null ? "" : String.valueOf(value));
        field.setEnabled(editable);
        field.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                Integer number;
                try {
                    // Empty text gives null, and text that does not parse also gives null rather
                    // than throwing, for example a value beyond the Integer range such as
                    // 99999999999.
                    number = s.length() == 0 ? null : Integer.valueOf(s.toString().trim());
                } catch (NumberFormatException e) {
                    number = null;
                }
                setter.set(number);
                reportStatus();
            }
        });
    }

    /**
     * EMPTY without any filled part, COMPLETED when every part names its failed and replacement
     * part with a replacement quantity, INCOMPLETE otherwise.
     */
    private void reportStatus() {
        if (statusSubject == null || claim == null) {
            return;
        }
        boolean anyFilled = false;
        // An empty list can never be COMPLETED; with nothing to loop over, anyFilled stays false
        // and the status is EMPTY.
        boolean allComplete = !claim.partsDetailsList.isEmpty();
        for (Claim.ClaimPartsDetails part : claim.partsDetailsList) {
            boolean failed = part.failedItemMpn != null && !part.failedItemMpn.isEmpty();
            boolean replacement = part.replacementPartMpn != null && !part.replacementPartMpn.isEmpty();
            // A quantity of zero counts as not filled.
            boolean quantity = part.replacementPartQty != null && part.replacementPartQty > 0;
            anyFilled |= failed || replacement || quantity;
            allComplete &= failed && replacement && quantity;
        }
        // Example: parts [failed "A", replacement "B", quantity 2] and [all blank] give anyFilled
        // true and allComplete false, so INCOMPLETE; removing the blank part makes it COMPLETED.
        // The failed quantity, the serial and the invoice never affect the status.
        CompletionStatus status = !anyFilled ? CompletionStatus.EMPTY
                : allComplete ? CompletionStatus.COMPLETED : CompletionStatus.INCOMPLETE;
        statusSubject.onNext(new Pair<>(TabId.PARTS, status));
    }

    /** A TextWatcher that only reports the new text. */
    private abstract static class AfterChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
