package com.es.CEdev.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.utils.AppServices;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selveno.domain.models.claims.Claim;

/**
 * Retrieves a claim someone transferred to the user, by its transfer code (prefilled from the
 * "transferCode" argument of a link). The retrieved claim is emitted on claimFound; the settings
 * button emits on settingsClicked.
 */
public class RetrieveClaimsFragment extends BaseFragment {

    private static final String NAME = "RetrieveClaimsFragment";

    /** The user opened the Service Bench settings. */
    public g.h.b_2<Object> settingsClicked = g.h.b_2.e();
    /** The retrieved claim ({@link Claim}). */
    public g.h.b_2<Object> claimFound = g.h.b_2.e();

    private EditText code;
    private ProgressBar progress;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        code = new EditText(context);
        code.setHint("Transfer code");
        code.setSingleLine(true);
        if (getArguments() != null) {
            code.setText(getArguments().getString("transferCode", ""));
        }
        form.addView(code);
        Button retrieve = new Button(context);
        retrieve.setText("Retrieve claim");
        retrieve.setOnClickListener(view -> retrieve());
        form.addView(retrieve);
        Button settings = new Button(context);
        settings.setText("Service Bench settings");
        settings.setOnClickListener(view -> settingsClicked.a_(true));
        form.addView(settings);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        form.addView(progress);
        message = new TextView(context);
        form.addView(message);
        return form;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentShown(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentHidden(NAME);
        }
    }

    private void retrieve() {
        String transferCode = code.getText().toString().trim();
        if (transferCode.isEmpty()) {
            message.setText("Enter the transfer code.");
            return;
        }
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        new AppServices.Http(requireContext()).<JsonElement>post("api/warranty/claim/import/" + transferCode, null,
                new JsonObject(), JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        progress.setVisibility(View.GONE);
                        Claim claim = readClaim(answer);
                        if (claim == null) {
                            message.setText("No claim was found for this code.");
                        } else {
                            claimFound.a_(claim);
                        }
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        progress.setVisibility(View.GONE);
                        message.setText("The claim could not be retrieved.");
                    }
                });
    }

    /** The claim of an import answer: under "claimModel", "data" or the answer itself. */
    private static Claim readClaim(JsonElement answer) {
        JsonElement body = answer;
        for (String key : new String[]{"data", "claimModel", "claim_model"}) {
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(key)) {
                body = body.getAsJsonObject().get(key);
            }
        }
        if (body == null || !body.isJsonObject()) {
            return null;
        }
        return new Gson().fromJson(body, Claim.class);
    }
}
