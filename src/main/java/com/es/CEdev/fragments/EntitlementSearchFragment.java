package com.es.CEdev.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.es.CEdev.listeners.FragmentLifecycleListener;
import com.es.CEdev.utils.AppServices;
import com.es.CEdev.utils.DateUtils;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

import app.contractor.web.Utility;
import app.locator.ServiceLocator;
import auth.SavedCredentials;
import preferences.AppPreferences;
import types.AliasKey;
import warranty.model.WarrantyResponse;

/**
 * Warranty lookup of a unit by serial number (typed or scanned), optionally narrowed by model
 * number and the owner's last name. A found warranty is emitted on searchResult as a map with
 * "entitlementResult" (the warranty as JSON), "detailManufacturerKey" and "sentLastName".
 */
public class EntitlementSearchFragment extends Fragment {

    private static final String NAME = "entitlementSearch";
    private static final int SCAN_REQUEST = 31;
    private static final int CAMERA_REQUEST = 32;

    /** The warranty found. */
    public g.h.b_2<Object> searchResult = g.h.b_2.e();

    private EditText serialNumber;
    private EditText modelNumber;
    private EditText lastName;
    private ProgressBar progress;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);
        serialNumber = field(form, "Serial number");
        Button scan = new Button(context);
        scan.setText("Scan serial number");
        scan.setOnClickListener(view -> scan());
        form.addView(scan);
        modelNumber = field(form, "Model number (optional)");
        lastName = field(form, "Owner's last name (optional)");
        Button search = new Button(context);
        search.setText("Look up warranty");
        search.setOnClickListener(view -> search());
        form.addView(search);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        form.addView(progress);
        message = new TextView(context);
        form.addView(message);
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentAttached(NAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentLifecycleListener) {
            ((FragmentLifecycleListener) getActivity()).onFragmentDetached(NAME);
        }
    }

    /**
     * The camera permission was granted; the scan the user asked for starts.
     */
    public void onPermissionGranted() {
        startScanner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            String scanned = data.getStringExtra("text_result");
            if (scanned != null) {
                serialNumber.setText(scanned.trim());
            }
        }
    }

    private void scan() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    private void startScanner() {
        startActivityForResult(new Intent().setClassName(getActivity(), "com.selveno.presentation.activity.ScannerActivity"),
                SCAN_REQUEST);
    }

    private void search() {
        final String serial = serialNumber.getText().toString().trim();
        final String owner = lastName.getText().toString().trim();
        if (serial.isEmpty()) {
            message.setText("Enter or scan the serial number.");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("serial_number", serial);
        String model = modelNumber.getText().toString().trim();
        if (!model.isEmpty()) {
            params.put("model_number", model);
        }
        if (!owner.isEmpty()) {
            params.put("last_name", owner);
        }
        String token = null;
        try {
            SavedCredentials credentials = ServiceLocator.get(AppPreferences.class).getServiceBenchCredentials(getActivity());
            if (credentials != null && credentials.credential != null) {
                token = Utility.decryptEntry(credentials.credential, AliasKey.ALIAS_SERVICE_BENCH_TOKEN);
            }
        } catch (RuntimeException noCredentials) {
            token = null;
        }
        progress.setVisibility(View.VISIBLE);
        message.setText("");
        new AppServices.Http(getActivity()).<JsonElement>get("api/warranty", params, JsonElement.class,
                new AppServices.Http.Result<JsonElement>() {
                    @Override
                    public void onNext(JsonElement answer) {
                        progress.setVisibility(View.GONE);
                        WarrantyResponse response = answer == null ? null : DateUtils.parseResponse(answer.toString());
                        if (response == null || response.data == null) {
                            message.setText("No warranty was found for this unit.");
                            return;
                        }
                        Map<String, String> result = new HashMap<>();
                        result.put("entitlementResult", DateUtils.serialize(response));
                        result.put("detailManufacturerKey", manufacturerOf(answer));
                        result.put("sentLastName", owner);
                        searchResult.a_(result);
                    }
                },
                new AppServices.Http.Result<Throwable>() {
                    @Override
                    public void onNext(Throwable error) {
                        progress.setVisibility(View.GONE);
                        message.setText("The warranty could not be looked up.");
                    }
                },
                "X-Service-Bench-Credentials", token);
    }

    private static String manufacturerOf(JsonElement answer) {
        if (answer.isJsonObject() && answer.getAsJsonObject().has("data")
                && answer.getAsJsonObject().get("data").isJsonObject()) {
            JsonElement manufacturer = answer.getAsJsonObject().getAsJsonObject("data").get("manufacturer");
            if (manufacturer != null && manufacturer.isJsonPrimitive()) {
                return manufacturer.getAsString();
            }
        }
        return "";
    }

    private EditText field(LinearLayout form, String hint) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setSingleLine(true);
        form.addView(field);
        return field;
    }
}
