package com.es.CEdev.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.es.CEdev.R;

/**
 * A labelled text field: a label above an input box that can carry an info icon. The label and
 * input type can be set in XML with android:hint and android:inputType.
 */
public class InputText extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    /** The label above the box. */
    public TextView label;
    /** Same view as {@link #label}. */
    public TextView labelView;
    public EditText editText;
    /** The box around the input; its background shows the field's valid/invalid state. */
    public RelativeLayout container;
    /** Same view as {@link #container}. */
    public RelativeLayout rootLayout;
    public ImageView infoIcon;

    public InputText(Context context) {
        this(context, null);
    }

    public InputText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_input_text, this, true);
        label = findViewById(R.id.input_text_label);
        labelView = label;
        editText = findViewById(R.id.input_text_edit);
        container = findViewById(R.id.input_text_container);
        rootLayout = container;
        infoIcon = findViewById(R.id.input_text_info);

        if (attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, ATTRS);
            CharSequence hint = values.getText(0);
            if (hint != null) {
                label.setText(hint);
                editText.setHint(hint);
            }
            int inputType = values.getInt(1, InputType.TYPE_NULL);
            if (inputType != InputType.TYPE_NULL) {
                editText.setInputType(inputType);
            }
            values.recycle();
        }
    }

    /** Enables or disables the label and the input with the field. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
        label.setEnabled(enabled);
    }
}
