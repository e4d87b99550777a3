/*
 * Stores every stock list as one JSON array in private shared preferences, read and written
 * through the static storedLists and storeList; the confirmation and summary screens use these
 * too. Each resume reloads that array into the lists field and into the adapter in the same order,
 * so a tapped row position indexes the matching list. onResume and onPause also tell a
 * FragmentListener host that the fragment is ready or paused, and push true or false on
 * scanListObservable.
 */
package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.scan.stock.ScanItemList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock lists scanned so far, kept on the device. Picking a list emits it on
 * scanItemObservable; scanListObservable says whether scanning more is offered (true while the
 * list screen shows). The done item ends the scanning session.
 */
public class ScanListFragment extends BaseFragment {

    private static final String NAME = "ScanListFragment";
    /**
     * The same preferences file and key are used by SummaryListFragment to clear the lists;
     * changing either leaves the lists already stored unread.
     */
    static final String PREFS = "scanAndStock";
    static final String KEY_LISTS = "scannedLists";

    /** Whether the scan item should show. */
    public rx.subjects.PublishSubject<Object> scanListObservable = rx.subjects.PublishSubject.create();
    /** The list the user picked ({@link ScanItemList}). */
    public rx.subjects.PublishSubject<Object> scanItemObservable = rx.subjects.PublishSubject.create();

    /**
     * Kept in step with the adapter rows by reload, so the click handler can map a row position to
     * its list.
     */
    private final List<ScanItemList> lists = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        empty = new TextView(context);
        empty.setText("Scan a barcode to start a stock list.");
        root.addView(empty);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        // The position indexes lists directly; this holds only because reload fills lists and the
        // adapter in the same order.
        list.setOnItemClickListener((parent, view, position, id) -> scanItemObservable.onNext(lists.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(NAME);
        }
        reload();
        // Emitted after reload; onPause emits false, so subscribers see true only while this
        // screen is resumed.
        scanListObservable.onNext(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(NAME);
        }
        scanListObservable.onNext(false);
    }

    /**
     * Makes the done item end the scanning session: the screen closes, the lists stay stored.
     */
    public void setupMenuItem(MenuItem doneItem) {
        if (doneItem == null) {
            return;
        }
        // Returning true marks the click as handled.
        doneItem.setOnMenuItemClickListener(item -> {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return true;
        });
    }

    private void reload() {
        lists.clear();
        lists.addAll(storedLists(requireContext()));
        adapter.clear();
        for (ScanItemList list : lists) {
            // The row shows the sum of the item quantities; for example, items of 2 and 3 under
            // code C1 show "C1 (5)".
            int count = 0;
            for (ScanItemList.Item item : list.items) {
                count += item.quantity;
            }
            adapter.add(list.code + " (" + count + ")");
        }
        empty.setVisibility(lists.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** The stored stock lists, oldest first. */
    static List<ScanItemList> storedLists(Context context) {
        // No stored value, or JSON that Gson reads as null, yields an empty list, so callers never
        // get null; malformed JSON is not caught here.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LISTS, null);
        List<ScanItemList> stored = json == null ? null
                : new Gson().<List<ScanItemList>>fromJson(json, new TypeToken<List<ScanItemList>>() { }.getType());
        return stored == null ? new ArrayList<ScanItemList>() : stored;
    }

    /** Stores the list, replacing a stored list with the same code. */
    static void storeList(Context context, ScanItemList list) {
        List<ScanItemList> stored = storedLists(context);
        List<ScanItemList> updated = new ArrayList<>();
        // Drops every stored list with the same code, then appends the new one, so a replaced list
        // moves to the end; stored lists with a null code are always kept.
        for (ScanItemList existing : stored) {
            if (existing.code == null || !existing.code.equals(list.code)) {
                updated.add(existing);
            }
        }
        updated.add(list);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate storedLists call already sees the new list.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_LISTS, new Gson().toJson(updated)).apply();
    }
}
