package com.selveno.presentation.coreFragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.es.CEdev.framework.BaseFragment;
import com.es.CEdev.refrigerants.RefrigerantDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import api.Refrigerant;
import callbacks.ActionCallback;
import subjects.Subject2;

/**
 * One page of the PT calculator (see {@link PtCalculatorFragment}), chosen by tabPosition: 0 the
 * pressure-temperature chart, 1 the target superheat, 2 the subcooling and 3 the superheat. The
 * saturation values come from the refrigerant's PT table in the asset "pt_tables.json" (a JSON list
 * of {@link RefrigerantDetails}, °F to psig), found by the refrigerant's name. The unit pair (first
 * the temperature unit: 0 °F, 1 °C; second the pressure unit: 0 psig, 1 bar) is shared by all pages:
 * a change made here is emitted on pairSubject and comes back through applyPair.
 */
public class PtCalculatorTabFragment extends BaseFragment {

    private static final int TAB_PT_CHART = 0;
    private static final int TAB_TARGET_SUPERHEAT = 1;
    private static final int TAB_SUBCOOL = 2;
    private static final int TAB_SUPERHEAT = 3;

    private static final String TABLES_ASSET = "pt_tables.json";
    private static final double PSI_PER_BAR = 14.503861;
    private static final List<String> TEMPERATURE_UNITS = Arrays.asList("°F", "°C");
    private static final List<String> PRESSURE_UNITS = Arrays.asList("psig", "bar");

    /** The PT tables of the asset, read once per process. */
    private static List<RefrigerantDetails> tables;

    public int tabPosition;
    public Subject2<Pair<Integer, Integer>> pairSubject;
    public Refrigerant refrigerant;

    /** Recalculates the page, for example after another refrigerant was chosen. */
    public ActionCallback<Object> refreshAction = new ActionCallback<Object>() {
        @Override
        public void call(Object ignored) {
            calculate();
        }
    };

    private int temperatureUnit;
    private int pressureUnit;
    private String displayValue = "";
    private boolean updating;

    private EditText firstField;
    private EditText secondField;
    private TextView firstLabel;
    private TextView secondLabel;
    private Spinner temperatureSpinner;
    private Spinner pressureSpinner;
    private TextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        ScrollView scroll = new ScrollView(context);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        temperatureSpinner = unitSpinner(context, TEMPERATURE_UNITS, temperatureUnit);
        form.addView(temperatureSpinner);
        if (tabPosition != TAB_TARGET_SUPERHEAT) {
            pressureSpinner = unitSpinner(context, PRESSURE_UNITS, pressureUnit);
            form.addView(pressureSpinner);
        }

        firstLabel = new TextView(context);
        form.addView(firstLabel);
        firstField = numberField(context);
        form.addView(firstField);
        secondLabel = new TextView(context);
        form.addView(secondLabel);
        secondField = numberField(context);
        form.addView(secondField);
        resultText = new TextView(context);
        form.addView(resultText);

        firstField.addTextChangedListener(watcher(true));
        secondField.addTextChangedListener(watcher(false));
        updateLabels();

        scroll.addView(form);
        return scroll;
    }

    /**
     * Takes the shared unit pair. Called for every page, also before its view exists and also on
     * the page that emitted the pair.
     */
    public void applyPair(Pair<Integer, Integer> pair) {
        if (pair == null) {
            return;
        }
        temperatureUnit = unitIndex(pair.first, TEMPERATURE_UNITS);
        pressureUnit = unitIndex(pair.second, PRESSURE_UNITS);
        if (temperatureSpinner != null && temperatureSpinner.getSelectedItemPosition() != temperatureUnit) {
            temperatureSpinner.setSelection(temperatureUnit);
        }
        if (pressureSpinner != null && pressureSpinner.getSelectedItemPosition() != pressureUnit) {
            pressureSpinner.setSelection(pressureUnit);
        }
        if (firstLabel != null) {
            updateLabels();
            calculate();
        }
    }

    /** The page's last result as text, "" before any; the host shares it. */
    public String getDisplayValue() {
        return displayValue;
    }

    // region Calculation

    private void calculate() {
        if (resultText == null) {
            return;
        }
        Double first = number(firstField);
        Double second = number(secondField);
        switch (tabPosition) {
            case TAB_PT_CHART:
                // A refresh converts from the temperature when one is entered, else from the
                // pressure; typing decides the direction (see the text watchers).
                if (first != null) {
                    fromTemperature(first);
                } else if (second != null) {
                    fromPressure(second);
                } else {
                    show("");
                }
                break;
            case TAB_TARGET_SUPERHEAT:
                showTargetSuperheat(first, second);
                break;
            case TAB_SUBCOOL:
                showLineDifference(first, second, false);
                break;
            case TAB_SUPERHEAT:
                showLineDifference(first, second, true);
                break;
            default:
                break;
        }
    }

    /** P/T chart: the saturation pressure of a temperature. */
    private void fromTemperature(double temperature) {
        RefrigerantDetails table = table();
        if (table == null) {
            show(noTableMessage());
            return;
        }
        double psig = table.pressureAt(toFahrenheit(temperature));
        if (Double.isNaN(psig)) {
            show(outsideTableMessage());
            return;
        }
        double pressure = fromPsig(psig);
        fill(secondField, pressure);
        show(String.format(Locale.getDefault(), "%s: %.1f %s = %.1f %s", name(), temperature,
                TEMPERATURE_UNITS.get(temperatureUnit), pressure, PRESSURE_UNITS.get(pressureUnit)));
    }

    /** P/T chart: the saturation temperature of a pressure. */
    private void fromPressure(double pressure) {
        RefrigerantDetails table = table();
        if (table == null) {
            show(noTableMessage());
            return;
        }
        double fahrenheit = table.temperatureAt(toPsig(pressure));
        if (Double.isNaN(fahrenheit)) {
            show(outsideTableMessage());
            return;
        }
        double temperature = fromFahrenheit(fahrenheit);
        fill(firstField, temperature);
        show(String.format(Locale.getDefault(), "%s: %.1f %s = %.1f %s", name(), pressure,
                PRESSURE_UNITS.get(pressureUnit), temperature, TEMPERATURE_UNITS.get(temperatureUnit)));
    }

    /**
     * Target superheat of a fixed-orifice system from the indoor wet bulb and the outdoor dry bulb
     * (°F): (3 × wet bulb − 80 − dry bulb) / 2.
     */
    private void showTargetSuperheat(Double wetBulb, Double dryBulb) {
        if (wetBulb == null || dryBulb == null) {
            show("");
            return;
        }
        double targetF = (3 * toFahrenheit(wetBulb) - 80 - toFahrenheit(dryBulb)) / 2;
        show(String.format(Locale.getDefault(), "Target superheat: %.1f %s",
                toUnitDifference(targetF), TEMPERATURE_UNITS.get(temperatureUnit)));
    }

    /**
     * Superheat (line temperature above saturation) or subcooling (saturation above line
     * temperature) from the line pressure and the line temperature.
     */
    private void showLineDifference(Double pressure, Double lineTemperature, boolean superheat) {
        if (pressure == null || lineTemperature == null) {
            show("");
            return;
        }
        RefrigerantDetails table = table();
        if (table == null) {
            show(noTableMessage());
            return;
        }
        double saturationF = table.temperatureAt(toPsig(pressure));
        if (Double.isNaN(saturationF)) {
            show(outsideTableMessage());
            return;
        }
        double lineF = toFahrenheit(lineTemperature);
        double differenceF = superheat ? lineF - saturationF : saturationF - lineF;
        show(String.format(Locale.getDefault(), "%s: saturation %.1f %s, %s %.1f %s", name(),
                fromFahrenheit(saturationF), TEMPERATURE_UNITS.get(temperatureUnit),
                superheat ? "superheat" : "subcooling", toUnitDifference(differenceF),
                TEMPERATURE_UNITS.get(temperatureUnit)));
    }

    // endregion

    // region Units

    private double toFahrenheit(double value) {
        return temperatureUnit == 1 ? value * 9 / 5 + 32 : value;
    }

    private double fromFahrenheit(double fahrenheit) {
        return temperatureUnit == 1 ? (fahrenheit - 32) * 5 / 9 : fahrenheit;
    }

    /** A temperature difference in °F in the chosen unit (no offset). */
    private double toUnitDifference(double differenceF) {
        return temperatureUnit == 1 ? differenceF * 5 / 9 : differenceF;
    }

    private double toPsig(double value) {
        return pressureUnit == 1 ? value * PSI_PER_BAR : value;
    }

    private double fromPsig(double psig) {
        return pressureUnit == 1 ? psig / PSI_PER_BAR : psig;
    }

    private static int unitIndex(Integer index, List<String> units) {
        return index == null || index < 0 || index >= units.size() ? 0 : index;
    }

    /** Emits the pair when the user picked another unit here. */
    private void onUnitSelected() {
        int temperature = temperatureSpinner.getSelectedItemPosition();
        int pressure = pressureSpinner == null ? pressureUnit : pressureSpinner.getSelectedItemPosition();
        if (temperature == temperatureUnit && pressure == pressureUnit) {
            return;
        }
        Pair<Integer, Integer> pair = new Pair<>(temperature, pressure);
        if (pairSubject != null) {
            pairSubject.onNext(pair);
        } else {
            applyPair(pair);
        }
    }

    private void updateLabels() {
        String temperature = TEMPERATURE_UNITS.get(temperatureUnit);
        String pressure = PRESSURE_UNITS.get(pressureUnit);
        switch (tabPosition) {
            case TAB_TARGET_SUPERHEAT:
                firstLabel.setText("Indoor wet bulb (" + temperature + ")");
                secondLabel.setText("Outdoor dry bulb (" + temperature + ")");
                break;
            case TAB_SUBCOOL:
                firstLabel.setText("Liquid line pressure (" + pressure + ")");
                secondLabel.setText("Liquid line temperature (" + temperature + ")");
                break;
            case TAB_SUPERHEAT:
                firstLabel.setText("Suction line pressure (" + pressure + ")");
                secondLabel.setText("Suction line temperature (" + temperature + ")");
                break;
            default:
                firstLabel.setText("Saturation temperature (" + temperature + ")");
                secondLabel.setText("Pressure (" + pressure + ")");
                break;
        }
    }

    // endregion

    // region Tables

    /** The PT table of the selected refrigerant, null when none is installed for it. */
    private RefrigerantDetails table() {
        if (refrigerant == null || refrigerant.name == null || getActivity() == null) {
            return null;
        }
        String wanted = normalized(refrigerant.name);
        for (RefrigerantDetails details : tables(getActivity())) {
            if (details != null && details.name != null && normalized(details.name).equals(wanted)) {
                return details;
            }
        }
        return null;
    }

    private static synchronized List<RefrigerantDetails> tables(Context context) {
        if (tables == null) {
            List<RefrigerantDetails> loaded = null;
            try (InputStream in = context.getAssets().open(TABLES_ASSET)) {
                loaded = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                        new TypeToken<List<RefrigerantDetails>>() { }.getType());
            } catch (IOException | RuntimeException missing) {
                loaded = null;
            }
            tables = loaded == null ? new ArrayList<RefrigerantDetails>() : loaded;
        }
        return tables;
    }

    /** "R-410A", "r410a" and "R 410A" name the same refrigerant. */
    private static String normalized(String name) {
        return name.replaceAll("[\\s-]", "").toUpperCase(Locale.US);
    }

    private String name() {
        return refrigerant == null ? "" : refrigerant.toString();
    }

    private String noTableMessage() {
        return "No PT table is installed for " + name() + ".";
    }

    private String outsideTableMessage() {
        return "Outside the PT table of " + name() + ".";
    }

    // endregion

    // region Views

    private void show(String text) {
        displayValue = text;
        resultText.setText(text);
    }

    private void fill(EditText field, double value) {
        updating = true;
        field.setText(String.format(Locale.US, "%.1f", value));
        updating = false;
    }

    /** On the chart, the field typed in decides the direction; the other pages use both fields. */
    private TextWatcher watcher(final boolean first) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (updating) {
                    return;
                }
                if (tabPosition == TAB_PT_CHART) {
                    Double value = number(first ? firstField : secondField);
                    if (value == null) {
                        show("");
                    } else if (first) {
                        fromTemperature(value);
                    } else {
                        fromPressure(value);
                    }
                } else {
                    calculate();
                }
            }
        };
    }

    private Spinner unitSpinner(Context context, List<String> units, int selected) {
        Spinner spinner = new Spinner(context);
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, units));
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onUnitSelected();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    private static EditText numberField(Context context) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }

    private static Double number(EditText field) {
        if (field == null) {
            return null;
        }
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }

    // endregion
}
