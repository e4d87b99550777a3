package com.es.CEdev.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.listeners.FragmentListener;
import com.es.CEdev.refrigerants.RefrigerantDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Pressure-temperature calculator: for the chosen refrigerant it converts a saturation
 * temperature (°F) to its pressure (psig) or the other way round. The refrigerants and their PT
 * tables are read from the app's asset "pt_tables.json" (a JSON list of RefrigerantDetails).
 * The details button emits the chosen refrigerant on detailsObservable.
 */
public class CalculatorFragment extends Fragment {

    public static final String TAG = "CalculatorFragment";
    private static final String TABLES_ASSET = "pt_tables.json";

    /** The refrigerant whose details the user asked for ({@link RefrigerantDetails}). */
    public g.h.b_2<Object> detailsObservable = g.h.b_2.e();

    private final List<RefrigerantDetails> refrigerants = new ArrayList<>();
    private Spinner refrigerantPicker;
    private EditText temperature;
    private EditText pressure;
    private TextView result;
    private String resultText = "";
    private boolean updating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity context = getActivity();
        refrigerants.clear();
        refrigerants.addAll(loadTables(context));

        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        List<String> names = new ArrayList<>();
        for (RefrigerantDetails refrigerant : refrigerants) {
            names.add(refrigerant.name);
        }
        refrigerantPicker = new Spinner(context);
        refrigerantPicker.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names));
        refrigerantPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fromTemperature();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        form.addView(refrigerantPicker);

        temperature = field(context, "Saturation temperature (°F)");
        form.addView(temperature);
        pressure = field(context, "Pressure (psig)");
        form.addView(pressure);
        temperature.addTextChangedListener(watcher(this::fromTemperature));
        pressure.addTextChangedListener(watcher(this::fromPressure));

        result = new TextView(context);
        form.addView(result);

        Button details = new Button(context);
        details.setText("Refrigerant details");
        details.setOnClickListener(view -> {
            RefrigerantDetails selected = selected();
            if (selected != null) {
                detailsObservable.a_(selected);
            }
        });
        form.addView(details);

        if (refrigerants.isEmpty()) {
            result.setText("No refrigerant tables are installed.");
        }
        scroll.addView(form);
        return scroll;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentReady(TAG);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof FragmentListener) {
            ((FragmentListener) getActivity()).onFragmentPaused(TAG);
        }
    }

    /** The last calculation as text, "" before any; shared by the host. */
    public String getResultText() {
        return resultText;
    }

    /** Subject line for sharing the calculation. */
    public String getResultSubject() {
        RefrigerantDetails selected = selected();
        return "PT calculation" + (selected == null ? "" : " for " + selected.name);
    }

    private void fromTemperature() {
        RefrigerantDetails selected = selected();
        Double value = number(temperature);
        if (updating || selected == null || value == null) {
            return;
        }
        show(selected, value, selected.pressureAt(value), pressure);
    }

    private void fromPressure() {
        RefrigerantDetails selected = selected();
        Double value = number(pressure);
        if (updating || selected == null || value == null) {
            return;
        }
        show(selected, selected.temperatureAt(value), value, temperature);
    }

    private void show(RefrigerantDetails refrigerant, double degrees, double psig, EditText target) {
        if (Double.isNaN(degrees) || Double.isNaN(psig)) {
            resultText = "";
            result.setText("Outside the table of " + refrigerant.name + ".");
            return;
        }
        updating = true;
        target.setText(String.format(Locale.US, "%.1f", target == pressure ? psig : degrees));
        updating = false;
        resultText = String.format(Locale.US, "%s: %.1f °F = %.1f psig", refrigerant.name, degrees, psig);
        result.setText(resultText);
    }

    private RefrigerantDetails selected() {
        int position = refrigerantPicker == null ? -1 : refrigerantPicker.getSelectedItemPosition();
        return position >= 0 && position < refrigerants.size() ? refrigerants.get(position) : null;
    }

    private static EditText field(Activity context, String hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }

    private static TextWatcher watcher(final Runnable onChange) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onChange.run();
            }
        };
    }

    private static Double number(EditText field) {
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }

    private static List<RefrigerantDetails> loadTables(Activity context) {
        try (InputStream in = context.getAssets().open(TABLES_ASSET)) {
            List<RefrigerantDetails> tables = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<List<RefrigerantDetails>>() { }.getType());
            return tables == null ? new ArrayList<RefrigerantDetails>() : tables;
        } catch (IOException | RuntimeException missing) {
            return new ArrayList<>();
        }
    }
}
