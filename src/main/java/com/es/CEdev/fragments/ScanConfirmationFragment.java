/*
 * Each resume reports the fragment as ready to the host and calls refresh, which resolves the
 * current list through currentList and redraws the code, the mode text and the quantity field.
 * confirm later works on the list that refresh picked. currentList prefers a parceled list from
 * the arguments. Failing that, it takes a code from the arguments or the activity intent and looks
 * it up among the lists ScanListFragment keeps stored, or starts a new list for that code. confirm
 * writes the count into the list's first item and saves the whole list back through
 * ScanListFragment.storeList.
 */
package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.scan.stock.ScanItemList;

/**
 * Confirms a scanned stock code: in count mode the user enters how many are in stock, in inspect
 * mode (inspectMode) the item is only checked off. The list comes from the "scanItemList"
 * argument, or from the code the scanner passed to the screen; confirming stores it.
 */
public class ScanConfirmationFragment extends BaseFragment {

    private static final String NAME = "ScanConfirmationFragment";

    /** Check items off instead of counting them. */
    public boolean inspectMode;

    /**
     * The list that refresh last resolved; null when no code is known, which makes confirm do
     * nothing.
     */
    private ScanItemList list;
    private TextView codeView;
    private TextView modeView;
    private EditText quantity;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // 16 density-independent pixels turned into pixels, for example 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        codeView = new TextView(context);
        form.addView(codeView);
        modeView = new TextView(context);
        form.addView(modeView);
        quantity = new EditText(context);
        quantity.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantity.setHint("Quantity in stock");
        form.addView(quantity);
        Button confirm = new Button(context);
        confirm.setText("Confirm");
        confirm.setOnClickListener(view -> confirm());
        form.addView(confirm);
        message = new TextView(context);
        form.addView(message);
        return form;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(NAME);
        }
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(NAME);
        }
    }

    /**
     * Shows the current list and mode again, for example after the mode was switched.
     */
    public void refresh() {
        // codeView stays null until onCreateView has run, so calling refresh before the views
        // exist does nothing.
        if (codeView == null) {
            return;
        }
        list = currentList();
        codeView.setText(list == null ? "No code was scanned." : "Code: " + list.code);
        modeView.setText(inspectMode ? "Inspect: confirm that the item is in stock." : "Count: enter the quantity in stock.");
        quantity.setVisibility(inspectMode ? View.GONE : View.VISIBLE);
        message.setText("");
    }

    private ScanItemList currentList() {
        Bundle args = getArguments();
        // A parceled list in the arguments takes precedence over any code.
        if (args != null && args.getParcelable("scanItemList") != null) {
            return args.getParcelable("scanItemList");
        }
        String code = args != null ? args.getString("scanItemListCode") : null;
        // The intent extra is read only when the arguments hold no non-empty code.
        if ((code == null || code.isEmpty()) && getActivity() != null
                && getActivity().getIntent().getStringExtra("scanerModekey") != null) {
            code = getActivity().getIntent().getStringExtra("scanerModekey");
        }
        if (code == null || code.isEmpty()) {
            return null;
        }
        // A known code reuses the stored list, so confirming updates that list instead of adding a
        // second one with the same code.
        for (ScanItemList stored : ScanListFragment.storedLists(requireContext())) {
            if (code.equals(stored.code)) {
                return stored;
            }
        }
        // Unknown code: a fresh list that is stored only once confirm runs.
        return new ScanItemList(code);
    }

    private void confirm() {
        if (list == null) {
            return;
        }
        // Inspect mode records a quantity of one; count mode needs a whole number from the field.
        int count = 1;
        if (!inspectMode) {
            try {
                // Empty or non-numeric text shows a prompt and saves nothing.
                count = Integer.parseInt(quantity.getText().toString().trim());
            } catch (NumberFormatException notNumber) {
                message.setText("Enter the quantity in stock.");
                return;
            }
        }
        // Only the first item is ever written: its item number becomes the list code and its
        // quantity is replaced rather than added to, so confirming 5 and then 3 leaves 3.
        ScanItemList.Item item = list.items.isEmpty() ? new ScanItemList.Item() : list.items.get(0);
        item.itemNumber = list.code;
        item.quantity = count;
        if (list.items.isEmpty()) {
            list.items.add(item);
        }
        // Saves the whole list, replacing any stored list with the same code.
        ScanListFragment.storeList(requireContext(), list);
        message.setText("Saved.");
    }
}
