/*
 * Fills a map info window for a branch marker. The marker's snippet is parsed with Gson into a
 * DataBranchInformation, and its name, formatted address and phone fill an inflated layout. If the
 * snippet is empty or is not valid JSON, only the marker title is shown and the other two rows are
 * hidden. The parse runs again each time a window is opened.
 */
package com.es.CEdev.customViews;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import app.contractor.web.FontLoader;

/**
 * Info window of a branch pin: name, address and phone, read from the branch JSON the marker
 * carries as its snippet.
 */
public class BranchInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;
    private final Gson gson = new Gson();

    public BranchInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    /** Keeps the default window frame; only its contents are replaced. */
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(@NonNull Marker marker) {
        DataBranchInformation branch = parse(marker.getSnippet());
        // A new view is inflated with no parent on every call, because the map takes the returned
        // view and places it inside its own frame.
        View view = activity.getLayoutInflater().inflate(R.layout.branch_info_window, null);
        TextView nameView = view.findViewById(R.id.branch_info_name);
        TextView addressView = view.findViewById(R.id.branch_info_address);
        TextView phoneView = view.findViewById(R.id.branch_info_phone);
        nameView.setTypeface(FontLoader.getBoldFont(activity));
        addressView.setTypeface(FontLoader.getRegularFont(activity));
        phoneView.setTypeface(FontLoader.getRegularFont(activity));

        if (branch == null) {
            nameView.setText(marker.getTitle());
            addressView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
            return view;
        }
        // The name falls back to branchName only when name is null; an empty name is shown as it
        // is.
        nameView.setText(branch.name != null ? branch.name : branch.branchName);
        String address = formatAddress(branch.address);
        addressView.setText(address);
        // The address row is hidden when every part of the address is null or empty, since
        // formatAddress then returns "".
        addressView.setVisibility(address.isEmpty() ? View.GONE : View.VISIBLE);
        phoneView.setText(branch.phone);
        // The phone row is hidden when the phone is null or empty; setText still runs, so the
        // hidden view holds that value.
        phoneView.setVisibility(branch.phone == null || branch.phone.isEmpty() ? View.GONE : View.VISIBLE);
        return view;
    }

    private DataBranchInformation parse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, DataBranchInformation.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /** "line 1, line 2\ncity, ST 12345"; absent parts are left out. */
    private static String formatAddress(DataBranchInformation.BranchAddress address) {
        if (address == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        append(builder, address.getAddressLine1(), "");
        append(builder, address.getAddressLine2(), ", ");
        StringBuilder cityLine = new StringBuilder();
        append(cityLine, address.getCity(), "");
        append(cityLine, address.getStateCode(), ", ");
        append(cityLine, address.getPostalCode(), " ");
        append(builder, cityLine.toString(), "\n");
        return builder.toString();
    }

    private static void append(StringBuilder builder, String part, String separator) {
        if (part == null || part.isEmpty()) {
            return;
        }
        // A separator is written only between two parts, so a missing first part never leaves a
        // leading comma, space or newline.
        if (builder.length() > 0) {
            builder.append(separator);
        }
        builder.append(part);
    }
}
