package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;
import com.selveno.domain.models.claims.Claim;

import java.util.ArrayList;
import java.util.List;

/**
 * The claims kept on the device; a picked claim is emitted on claimSelected. The list is read
 * again whenever discardSubject (set by the host) emits, for example after a draft was saved.
 */
public class ViewClaimsFragment extends BaseFragment {

    private static final String NAME = "ViewClaimsFragment";

    /** The claim the user picked ({@link Claim}). */
    public g.h.b_2<Object> claimSelected = g.h.b_2.e();
    /** Emits when the stored claims changed. */
    public g.h.b_2<Object> discardSubject;

    private final List<Claim> claims = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView empty;
    private g.l discardSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        empty = new TextView(context);
        empty.setText("No claims yet.");
        root.addView(empty);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> claimSelected.a_(claims.get(position)));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (discardSubject != null) {
            discardSubscription = discardSubject.a(new g.c.b_2<Object>() {
                @Override
                public void a(Object changed) {
                    reload();
                }
            });
        }
        reload();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (discardSubscription != null) {
            discardSubscription.d_();
            discardSubscription = null;
        }
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(NAME);
        }
    }

    private void reload() {
        claims.clear();
        claims.addAll(AppServices.getInstance().getClaimsService(requireContext()).getSavedClaims());
        adapter.clear();
        for (Claim claim : claims) {
            String number = claim.claimDetails == null ? null : claim.claimDetails.claimNum;
            String title = number == null || number.isEmpty() ? "Draft " + claim.claimId : "Claim " + number;
            String unit = claim.unitDetails == null ? "" : claim.unitDetails.modelNumber;
            adapter.add(title + (unit == null || unit.isEmpty() ? "" : " - " + unit));
        }
        empty.setVisibility(claims.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
