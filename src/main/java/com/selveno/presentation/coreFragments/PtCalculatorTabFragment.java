/*
 * Builds its form in code: two unit spinners, one or two number fields, and a result line. Every
 * edit of a field and every unit change runs calculate. calculate converts the input to °F and
 * psig, looks the values up in the refrigerant's table, and converts the answer back into the
 * chosen units. It writes the text to both the result view and displayValue. The host must set
 * tabPosition before the view is created, because onCreateView reads it to hide the second field.
 * applyPair may arrive earlier or later; the unit indices are stored either way and used once the
 * views exist.
 */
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import api.Refrigerant;
import callbacks.ActionCallback;
import n3.ViewIds;
import subjects.Subject2;

/**
 * One page of the PT calculator (see {@link PtCalculatorFragment}), chosen by tabPosition: 0 the
 * saturation temperature of a pressure, 1 the saturation pressure of a temperature, 2 the
 * subcooling and 3 the superheat of a line pressure and temperature. The saturation values come
 * from the selected refrigerant's table (liquid line for subcooling, vapor line for superheat). The
 * unit pair (first the temperature unit: 0 °F, 1 °C; second the pressure unit: 0 psig, 1 bar) is
 * shared by all pages: a change made here is emitted on pairSubject and comes back through
 * applyPair.
 */
public class PtCalculatorTabFragment extends BaseFragment {

    private static final int TAB_PRESSURE_TO_TEMPERATURE = 0;
    private static final int TAB_TEMPERATURE_TO_PRESSURE = 1;
    private static final int TAB_SUBCOOL = 2;
    private static final int TAB_SUPERHEAT = 3;

    /**
     * psi in one bar: toPsig multiplies by it and fromPsig divides, so 2 bar becomes about 29.0
     * psig.
     */
    private static final double PSI_PER_BAR = 14.503861;
    /**
     * A unit's index in these lists is both its code in the shared pair and its spinner position.
     * Entry 0 is the fallback unitIndex uses.
     */
    private static final List<String> TEMPERATURE_UNITS = Arrays.asList("°F", "°C");
    private static final List<String> PRESSURE_UNITS = Arrays.asList("psig", "bar");

    /**
     * Expected to be one of the four TAB_ values, set before onCreateView.
     */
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

    /**
     * Only applyPair assigns these, through unitIndex, so they are always valid indices into the
     * unit lists.
     */
    private int temperatureUnit;
    private int pressureUnit;
    /**
     * The last text shown. It is "" again whenever the input is incomplete.
     */
    private String displayValue = "";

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
        // 16 dp turned into pixels by the screen density; at density 2.0 the padding is 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        // The spinners start at the stored units, which an earlier applyPair may already have set.
        temperatureSpinner = unitSpinner(context, TEMPERATURE_UNITS, temperatureUnit);
        form.addView(temperatureSpinner);
        pressureSpinner = unitSpinner(context, PRESSURE_UNITS, pressureUnit);
        form.addView(pressureSpinner);

        firstLabel = new TextView(context);
        form.addView(firstLabel);
        firstField = numberField(context);
        // The views are built in code and get their IDs from ViewIds.
        firstField.setId(ViewIds.ptFirstValue);
        form.addView(firstField);
        secondLabel = new TextView(context);
        form.addView(secondLabel);
        secondField = numberField(context);
        secondField.setId(ViewIds.ptSecondValue);
        form.addView(secondField);
        // The conversion pages take one value.
        if (tabPosition < TAB_SUBCOOL) {
            secondLabel.setVisibility(View.GONE);
            secondField.setVisibility(View.GONE);
        }
        resultText = new TextView(context);
        resultText.setId(ViewIds.ptResult);
        form.addView(resultText);

        // Each field gets its own watcher, so an edit in either field recalculates.
        firstField.addTextChangedListener(watcher());
        secondField.addTextChangedListener(watcher());
        updateLabels();

        scroll.addView(form);
        return scroll;
    }

    /**
     * Takes the shared unit pair. Called for every page, also before its view exists and also on
     * the page that emitted the pair.
     */
    public void applyPair(Pair<Integer, Integer> pair) {
        // A null pair is ignored and the current units stay.
        if (pair == null) {
            return;
        }
        // A null or out-of-range entry falls back to index 0; the pair (1, 7) gives °C and psig.
        temperatureUnit = unitIndex(pair.first, TEMPERATURE_UNITS);
        pressureUnit = unitIndex(pair.second, PRESSURE_UNITS);
        // The fields are updated before setSelection. The listener that selection fires then finds
        // the spinner matching the fields in onUnitSelected and returns, so the pair is not
        // emitted again.
        if (temperatureSpinner != null && temperatureSpinner.getSelectedItemPosition() != temperatureUnit) {
            temperatureSpinner.setSelection(temperatureUnit);
        }
        if (pressureSpinner != null && pressureSpinner.getSelectedItemPosition() != pressureUnit) {
            pressureSpinner.setSelection(pressureUnit);
        }
        // A null label means the view does not exist yet; onCreateView will use the stored units.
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
        // Before the view exists there is nothing to show; refreshAction can call this early.
        if (resultText == null) {
            return;
        }
        Double first = number(firstField);
        Double second = number(secondField);
        // Any missing input clears the result: the first value, the second value on the subcooling
        // and superheat pages, or the refrigerant.
        if (first == null || (tabPosition >= TAB_SUBCOOL && second == null) || refrigerant == null) {
            show("");
            return;
        }
        String t = TEMPERATURE_UNITS.get(temperatureUnit);
        String p = PRESSURE_UNITS.get(pressureUnit);
        switch (tabPosition) {
            case TAB_PRESSURE_TO_TEMPERATURE: {
                // The input is converted to psig before the lookup. true asks the liquid line and
                // false the vapor line, and NaN from either one means the value lies outside the
                // table.
                double liquid = refrigerant.temperatureAt(toPsig(first), true);
                double vapor = refrigerant.temperatureAt(toPsig(first), false);
                if (Double.isNaN(liquid) || Double.isNaN(vapor)) {
                    show(outsideTableMessage());
                } else if (Math.abs(liquid - vapor) < 0.1) {
                    show(format("%s at %.1f %s: %.1f %s", name(), first, p, fromFahrenheit(vapor), t));
                } else {
                    show(format("%s at %.1f %s: liquid %.1f %s, vapor %.1f %s", name(), first, p,
                            fromFahrenheit(liquid), t, fromFahrenheit(vapor), t));
                }
                break;
            }
            case TAB_TEMPERATURE_TO_PRESSURE: {
                double liquid = refrigerant.pressureAt(toFahrenheit(first), true);
                double vapor = refrigerant.pressureAt(toFahrenheit(first), false);
                if (Double.isNaN(liquid) || Double.isNaN(vapor)) {
                    show(outsideTableMessage());
                } else if (Math.abs(liquid - vapor) < 0.1) {
                    // Same rule as the first page, with the gap measured in psig.
                    show(format("%s at %.1f %s: %.1f %s", name(), first, t, fromPsig(vapor), p));
                } else {
                    show(format("%s at %.1f %s: liquid %.1f %s, vapor %.1f %s", name(), first, t,
                            fromPsig(liquid), p, fromPsig(vapor), p));
                }
                break;
            }
            default: {
                // Subcooling: liquid saturation above the line; superheat: line above vapor saturation.
                boolean superheat = tabPosition == TAB_SUPERHEAT;
                // !superheat picks the liquid line for subcooling and the vapor line for
                // superheat. Say the table gives 40 °F and the suction line reads 50 °F: superheat
                // is 50 - 40 = 10.
                double saturation = refrigerant.temperatureAt(toPsig(first), !superheat);
                if (Double.isNaN(saturation)) {
                    show(outsideTableMessage());
                    return;
                }
                double line = toFahrenheit(second);
                // The difference is converted with toUnitDifference rather than fromFahrenheit,
                // because a difference carries no 32° offset. 10 °F shows as 5.6 °C, where
                // fromFahrenheit would give -12.2.
                double difference = superheat ? line - saturation : saturation - line;
                show(format("%s: saturation %.1f %s, %s %.1f %s", name(), fromFahrenheit(saturation), t,
                        superheat ? "superheat" : "subcooling", toUnitDifference(difference), t));
                break;
            }
        }
    }

    private static String format(String pattern, Object... values) {
        // Uses the device locale, so the decimal separator in the result follows it.
        return String.format(Locale.getDefault(), pattern, values);
    }

    // endregion

    // region Units

    private double toFahrenheit(double value) {
        // °C to °F: 20 °C gives 68 °F; in °F mode the value passes through unchanged.
        return temperatureUnit == 1 ? value * 9 / 5 + 32 : value;
    }

    private double fromFahrenheit(double fahrenheit) {
        return temperatureUnit == 1 ? (fahrenheit - 32) * 5 / 9 : fahrenheit;
    }

    /** A temperature difference in °F in the chosen unit (no offset). */
    private double toUnitDifference(double differenceF) {
        // Scales only, with no offset: 18 °F of difference is 10 °C.
        return temperatureUnit == 1 ? differenceF * 5 / 9 : differenceF;
    }

    private double toPsig(double value) {
        return pressureUnit == 1 ? value * PSI_PER_BAR : value;
    }

    private double fromPsig(double psig) {
        return pressureUnit == 1 ? psig / PSI_PER_BAR : psig;
    }

    private static int unitIndex(Integer index, List<String> units) {
        // null, negative or too large indices all map to 0.
        return index == null || index < 0 || index >= units.size() ? 0 : index;
    }

    /** Emits the pair when the user picked another unit here. */
    private void onUnitSelected() {
        // Returns early when both spinners already match the stored units. That covers the first
        // selection callback after setSelection in unitSpinner and the selections made by
        // applyPair.
        int temperature = temperatureSpinner.getSelectedItemPosition();
        int pressure = pressureSpinner.getSelectedItemPosition();
        if (temperature == temperatureUnit && pressure == pressureUnit) {
            return;
        }
        Pair<Integer, Integer> pair = new Pair<>(temperature, pressure);
        // With a subject, the pair goes out and comes back through applyPair, which changes the
        // fields; without one, it is applied directly so the page still works alone.
        if (pairSubject != null) {
            pairSubject.onNext(pair);
        } else {
            applyPair(pair);
        }
    }

    private void updateLabels() {
        // Tab 0, and any position not listed, gets the pressure label; only the last two tabs
        // label the second field.
        String temperature = TEMPERATURE_UNITS.get(temperatureUnit);
        String pressure = PRESSURE_UNITS.get(pressureUnit);
        switch (tabPosition) {
            case TAB_TEMPERATURE_TO_PRESSURE:
                firstLabel.setText("Saturation temperature (" + temperature + ")");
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
                firstLabel.setText("Pressure (" + pressure + ")");
                break;
        }
    }

    // endregion

    // region Texts

    private String name() {
        // Without a refrigerant the name is "", which only texts built after the null check use.
        return refrigerant == null ? "" : refrigerant.toString();
    }

    private String outsideTableMessage() {
        return "Outside the PT table of " + name() + ".";
    }

    // endregion

    // region Views

    private void show(String text) {
        // displayValue and the result view always change together; the caller must have checked
        // that resultText exists.
        displayValue = text;
        resultText.setText(text);
    }

    private TextWatcher watcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculate();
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
        // Numeric keyboard with a decimal point and a minus sign, as temperatures can be below
        // zero.
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return field;
    }

    /**
     * A null field, empty text or a lone "-" gives null, which calculate treats as missing input.
     */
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
