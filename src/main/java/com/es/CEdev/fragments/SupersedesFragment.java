package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.models.productdetails.response.ProductData;
import com.es.CEdev.models.productdetails.response.ProductDetails;
import com.es.CEdev.utils.AppServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.settings.AppSettings;

/**
 * Supersede history of a product: the part numbers that replaced it or that it replaced, newest
 * first as the service lists them.
 */
public class SupersedesFragment extends Fragment {

    /** The product whose history is shown. */
    public ProductData product;

    private ArrayAdapter<String> adapter;
    private ProgressBar progress;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        progress = new ProgressBar(context);
        root.addView(progress);
        message = new TextView(context);
        root.addView(message);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentChanged(getTag());
        }
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(getTag());
        }
    }

    private void load() {
        ProductDetails details = product == null ? null : product.getDetails();
        String number = details == null ? null : (details.partNumber != null ? details.partNumber : details.heilerNumber);
        if (number == null || number.isEmpty()) {
            progress.setVisibility(View.GONE);
            message.setText("No supersede history.");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("region_code", AppSettings.regionCode);
        new AppServices.Http(getActivity()).<JsonElement>get("api/product/" + number + "/supersedes_history", params,
                JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        show(rows(answer));
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        show(null);
                    }
                });
    }

    private void show(List<String> rows) {
        if (adapter == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        adapter.clear();
        if (rows == null) {
            message.setText("The supersede history could not be loaded.");
        } else if (rows.isEmpty()) {
            message.setText("No supersede history.");
        } else {
            message.setText("");
            adapter.addAll(rows);
        }
    }

    private static List<String> rows(JsonElement answer) {
        List<String> rows = new ArrayList<>();
        JsonArray array = null;
        if (answer != null && answer.isJsonArray()) {
            array = answer.getAsJsonArray();
        } else if (answer != null && answer.isJsonObject()) {
            for (String key : new String[]{"data", "history", "results"}) {
                JsonElement value = answer.getAsJsonObject().get(key);
                if (value != null && value.isJsonArray()) {
                    array = value.getAsJsonArray();
                    break;
                }
            }
        }
        if (array == null) {
            return rows;
        }
        for (JsonElement element : array) {
            if (element.isJsonPrimitive()) {
                rows.add(element.getAsString());
            } else if (element.isJsonObject()) {
                JsonObject entry = element.getAsJsonObject();
                String number = text(entry, "part_number", "partNumber", "mpn");
                String description = text(entry, "description");
                String date = text(entry, "date", "supersede_date");
                rows.add((number == null ? "" : number)
                        + (description == null ? "" : " - " + description)
                        + (date == null ? "" : " (" + date + ")"));
            }
        }
        return rows;
    }

    private static String text(JsonObject object, String... keys) {
        for (String key : keys) {
            JsonElement value = object.get(key);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return null;
    }
}
