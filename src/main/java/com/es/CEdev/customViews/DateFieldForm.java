/*
 * Keeps a date row in step with a claim field that is reached by reflection through
 * EditTextForm.readField and writeField. refresh reads the stored text, shows it through
 * Utility.formatApiDate and reports whether a date is present. A tap, while editing is on, opens a
 * DatePickerDialog that starts on the stored date. The chosen day is formatted by
 * Utility.formatApiCalendar, written back, and then refresh runs. The row must be inflated from a
 * layout, so that onFinishInflate has bound label and input, and model, section and fieldName must
 * be set before refresh or a pick.
 */
package com.es.CEdev.customViews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.contractor.web.Utility;
import callbacks.ActionCallback;
import subjects.Subject2;

/**
 * One date row of a claim form, bound to a date of the claim at
 * {@code model.<section>.<fieldName>} (stored in the API format). Tapping the row opens a date
 * picker; the chosen date is written back and (label, filled) is reported on
 * {@link #validitySubject}.
 */
public class DateFieldForm extends LinearLayout {

    /**
     * This is the pattern of the stored dates; here it is used only to parse a stored date back,
     * so the picker starts on it.
     */
    private static final String API_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public TextView label;
    public EditText input;
    public View requiredMark;
    /** The activity the date picker is shown in. */
    public Activity activity;

    public Object model;
    public String section;
    public String fieldName;
    public Subject2<Pair<String, Boolean>> validitySubject;

    /** Applies form-wide events: a HashMap with "isEditable" turns editing on or off. */
    public final ActionCallback<Object> editableListener = new ActionCallback<Object>() {
        @Override
        public void call(Object event) {
            if (event instanceof Map && ((Map<?, ?>) event).containsKey("isEditable")) {
                // Any value other than Boolean.TRUE turns editing off, including null or the
                // string "true".
                editable = Boolean.TRUE.equals(((Map<?, ?>) event).get("isEditable"));
                input.setEnabled(editable);
            }
        }
    };

    private boolean editable = true;

    public DateFieldForm(Context context) {
        super(context);
    }

    public DateFieldForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateFieldForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = findViewById(R.id.form_label);
        input = findViewById(R.id.form_input);
        requiredMark = findViewById(R.id.form_required_mark);
        // The input is not focusable, so no keyboard opens and the first tap goes straight to the
        // click listener. The text changes only through the picker.
        input.setFocusable(false);
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editable) {
                    showPicker();
                }
            }
        });
    }

    /** Shows the claim's current date. */
    public void refresh() {
        Object value = EditTextForm.readField(model, section, fieldName);
        // String.valueOf lets any stored type through. An empty string counts the same as null:
        // nothing is shown and the row reports not filled.
        String apiDate = value == null ? null : String.valueOf(value);
        input.setText(apiDate == null || apiDate.isEmpty() ? "" : Utility.formatApiDate(getContext(), apiDate));
        // Every refresh reports, so the form hears about the initial value as well as each pick.
        report(apiDate != null && !apiDate.isEmpty());
    }

    private void showPicker() {
        // Falls back to the view's own context when no activity has been set.
        Context context = activity != null ? activity : getContext();
        final Calendar selected = currentDate();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // Calendar.set keeps the current time of day and takes the picker's zero-based
                // month, so March arrives as 2.
                chosen.set(year, month, dayOfMonth);
                String apiDate = Utility.formatApiCalendar(getContext(), chosen);
                // The date is written first and then re-read by refresh, so the row shows what the
                // claim really holds. If writeField cannot store the text, the earlier date stays
                // shown.
                EditTextForm.writeField(model, apiDate, section, fieldName);
                refresh();
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The claim's date, or today when it has none. */
    private Calendar currentDate() {
        Calendar calendar = Calendar.getInstance();
        Object value = EditTextForm.readField(model, section, fieldName);
        if (value != null) {
            SimpleDateFormat format = new SimpleDateFormat(API_FORMAT, Locale.US);
            // Because 'Z' is a literal in the pattern, a stored value ending in Z is read as local
            // time, not UTC.
            format.setTimeZone(TimeZone.getDefault());
            try {
                // parse reads from the start of the text, so trailing extra characters are
                // ignored; text that does not match throws and leaves today.
                calendar.setTime(format.parse(String.valueOf(value)));
            } catch (ParseException ignored) {
                // Unreadable dates start the picker at today.
            }
        }
        return calendar;
    }

    private void report(boolean filled) {
        // Nothing is reported until validitySubject is set, so set it before the first refresh to
        // receive the initial state.
        if (validitySubject != null) {
            validitySubject.onNext(new Pair<>(label.getText().toString(), filled));
        }
    }
}
