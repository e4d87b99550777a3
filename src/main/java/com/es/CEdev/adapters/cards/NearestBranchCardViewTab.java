/*
 * Binds one branch into a tab layout and wires its call and directions buttons. The branch comes
 * from the public field or from updateBranch. bind runs when the view is created and again on each
 * update once the view exists, so the tab shows the current branch whichever of the two happens
 * first. With no branch the texts are cleared and all three extra views are hidden.
 */
package com.es.CEdev.adapters.cards;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.es.CEdev.R;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.Locale;

import app.contractor.web.FontLoader;

/**
 * One tab of the branch card: a branch's name, address, distance and phone, with buttons to call
 * it and get directions.
 */
public class NearestBranchCardViewTab extends Fragment {

    /** The branch shown; set before the tab is added. */
    public DataBranchInformation branchData;

    private TextView nameText;
    private TextView addressText;
    private TextView distanceText;
    private Button callButton;
    private Button directionsButton;

    /** Shows another branch. */
    public void updateBranch(DataBranchInformation branch) {
        branchData = branch;
        // Before onCreateView the text views are still null; in that case the branch is bound
        // later, when the view is created.
        if (getView() != null) {
            bind();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_branch_card, container, false);
        nameText = view.findViewById(R.id.branch_tab_name);
        addressText = view.findViewById(R.id.branch_tab_address);
        distanceText = view.findViewById(R.id.branch_tab_distance);
        callButton = view.findViewById(R.id.branch_tab_call);
        directionsButton = view.findViewById(R.id.branch_tab_directions);
        nameText.setTypeface(FontLoader.getBoldFont(inflater.getContext()));
        addressText.setTypeface(FontLoader.getRegularFont(inflater.getContext()));
        distanceText.setTypeface(FontLoader.getRegularFont(inflater.getContext()));
        bind();
        return view;
    }

    private void bind() {
        final DataBranchInformation branch = branchData;
        // An unset branch blanks the tab rather than leaving an earlier one on screen.
        if (branch == null) {
            nameText.setText("");
            addressText.setText("");
            distanceText.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            directionsButton.setVisibility(View.GONE);
            return;
        }
        // Falls back to name when branchName is null.
        nameText.setText(branch.branchName != null ? branch.branchName : branch.name);
        final String address = formatAddress(branch.address);
        addressText.setText(address);
        if (branch.distance != null) {
            // Shows one decimal in the device locale. For example, a distance of 2.36 shows as
            // "2.4 mi", or "2,4 mi" where the comma is the decimal mark.
            distanceText.setText(String.format(Locale.getDefault(), "%.1f mi", branch.distance));
            distanceText.setVisibility(View.VISIBLE);
        } else {
            distanceText.setVisibility(View.GONE);
        }
        // A missing or empty phone number hides the call button; the listener below is still
        // attached, but a hidden button takes no taps.
        callButton.setVisibility(branch.phone == null || branch.phone.isEmpty() ? View.GONE : View.VISIBLE);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + branch.phone)));
            }
        });
        directionsButton.setVisibility(View.VISIBLE);
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI at the branch's coordinates. The search text is the address, or
                // the shown name when the address is empty. The URI is handed to whichever map app
                // handles ACTION_VIEW.
                Uri location = Uri.parse("geo:" + branch.latitude + "," + branch.longitude
                        + "?q=" + Uri.encode(address.isEmpty() ? String.valueOf(nameText.getText()) : address));
                startActivity(new Intent(Intent.ACTION_VIEW, location));
            }
        });
    }

    private static String formatAddress(DataBranchInformation.BranchAddress address) {
        if (address == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Non-empty parts are joined with ", " and the postal code follows after a space: "12 Main
        // St", "Springfield", "IL" and "62701" give "12 Main St, Springfield, IL 62701".
        for (String part : new String[]{address.getAddressLine1(), address.getCity(), address.getStateCode()}) {
            if (part != null && !part.isEmpty()) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(part);
            }
        }
        if (address.getPostalCode() != null) {
            text.append(' ').append(address.getPostalCode());
        }
        // Trimming removes the leading space left when only the postal code is present, and the
        // trailing space added when the postal code is empty.
        return text.toString().trim();
    }
}
