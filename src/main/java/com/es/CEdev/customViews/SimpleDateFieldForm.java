package com.es.CEdev.customViews;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

import java.util.Calendar;

import app.contractor.web.Utility;

/**
 * A date row that is not bound to any model: tapping it opens a date picker and the chosen day is
 * kept in {@link #calendar} (null until one is chosen). The label can be set with android:hint.
 */
public class SimpleDateFieldForm extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.hint};

    /** The activity the date picker is shown in. */
    public Activity activity;
    /** The chosen day, at the start of the day; null until one is chosen. */
    public Calendar calendar;

    private final TextView label;
    private final TextView valueText;

    public SimpleDateFieldForm(Context context) {
        this(context, null);
    }

    public SimpleDateFieldForm(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleDateFieldForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_simple_date_field, this);
        label = findViewById(R.id.simple_date_label);
        valueText = findViewById(R.id.simple_date_value);
        if (attrs != null) {
            android.content.res.TypedArray values = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = values.getText(0);
            if (hint != null) {
                label.setText(hint);
            }
            values.recycle();
        }
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        Context context = activity != null ? activity : getContext();
        Calendar start = calendar != null ? calendar : Calendar.getInstance();
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                chosen.clear();
                chosen.set(year, month, dayOfMonth);
                calendar = chosen;
                valueText.setText(Utility.formatDate(chosen));
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).show();
    }
}
