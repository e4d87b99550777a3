package com.es.CEdev.customViews;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.R;

import java.lang.reflect.Field;
import java.util.Map;

import callbacks.ActionCallback;
import subjects.Subject2;
import xn.b_2;

/**
 * One labelled text row of a claim form, bound to a value of the claim: the value lives at
 * {@code model.<section>.<fieldName>[.<subFieldName>]}. The row shows that value, writes edits back
 * into the claim and reports (label, filled) on whichever subject it was given.
 */
public class EditTextForm extends LinearLayout {

    public TextView label;
    public EditText input;
    /** Same view as {@link #input}. */
    public EditText editText;
    public TextView messageText;
    public View requiredMark;
    /** The box around the input. */
    public View inputLayout;

    /** The claim the value belongs to. */
    public Object model;
    /** Same as {@link #model}. */
    public Object claim;
    /** The claim section that holds the value, e.g. "customerDetails". */
    public String section;
    /** Same as {@link #section}. */
    public String sectionName;
    public String fieldName;
    /** Set when the value is a field of an object, e.g. "city" of the address. */
    public String subFieldName;

    /** Receive (label, filled) each time the value changes. */
    public Subject2<Pair<String, Boolean>> validitySubject;
    public b_2<Pair<String, Boolean>> changeSubject;
    public b_2<Pair<String, Boolean>> statusSubject;
    /** Receives the text length each time the value changes. */
    public final Subject2<Integer> lengthSubject = Subject2.create();

    /** Applies form-wide events: a HashMap with "isEditable" turns editing on or off. */
    public final ActionCallback<Object> editableListener = new ActionCallback<Object>() {
        @Override
        public void call(Object event) {
            if (event instanceof Map && ((Map<?, ?>) event).containsKey("isEditable")) {
                Object editable = ((Map<?, ?>) event).get("isEditable");
                setEditable(Boolean.TRUE.equals(editable));
            }
        }
    };

    private int minRequiredLength = 1;
    private boolean loading = false;

    public EditTextForm(Context context) {
        super(context);
    }

    public EditTextForm(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextForm(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        label = findViewById(R.id.form_label);
        input = findViewById(R.id.form_input);
        editText = input;
        messageText = findViewById(R.id.form_message);
        requiredMark = findViewById(R.id.form_required_mark);
        inputLayout = findViewById(R.id.form_input_layout);
        if (messageText != null) {
            messageText.setVisibility(GONE);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!loading) {
                    writeValue(s.toString());
                }
                report(s.toString());
            }
        });
    }

    /** Shows the claim's current value. */
    public void loadValue() {
        Object value = readField(target(), sectionKey(), fieldName, subFieldName);
        loading = true;
        input.setText(value == null ? "" : String.valueOf(value));
        loading = false;
        report(input.getText().toString());
    }

    /** Same as {@link #loadValue()}. */
    public void refresh() {
        loadValue();
    }

    /** Replaces the text, writing it into the claim like an edit. */
    public void setText(String text) {
        input.setText(text);
    }

    public void setInputType(int inputType) {
        input.setInputType(inputType);
    }

    /**
     * Sets the kind of text and whether it must be filled.
     *
     * @param mode 0 for codes typed in capitals (serial and model numbers), 1 for whole numbers,
     *             2 for decimal numbers, anything else for plain text
     */
    public void configure(int mode, boolean required) {
        switch (mode) {
            case 0:
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                        | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                break;
            case 1:
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            default:
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
        requiredMark.setVisibility(required ? VISIBLE : GONE);
    }

    /** Sets the input type and whether the value can be edited. */
    public void configureInput(int inputType, boolean editable) {
        input.setInputType(inputType);
        setEditable(editable);
    }

    /**
     * Makes the field take an amount with at most the given number of decimals.
     *
     * @param signed whether negative amounts are allowed
     */
    public void configureNumberInput(final int decimals, boolean signed) {
        int type = InputType.TYPE_CLASS_NUMBER;
        if (decimals > 0) {
            type |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        if (signed) {
            type |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }
        input.setInputType(type);
        input.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                int dot = result.indexOf('.');
                if (dot >= 0 && (decimals == 0 || result.length() - dot - 1 > decimals)) {
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * The value counts as filled only from this many characters; a hint says so while shorter.
     */
    public void setMinRequiredLength(int length) {
        minRequiredLength = Math.max(1, length);
        report(input.getText().toString());
    }

    private void setEditable(boolean editable) {
        input.setEnabled(editable);
        input.setFocusable(editable);
        input.setFocusableInTouchMode(editable);
    }

    private Object target() {
        return model != null ? model : claim;
    }

    private String sectionKey() {
        return section != null ? section : sectionName;
    }

    private void writeValue(String text) {
        writeField(target(), text, sectionKey(), fieldName, subFieldName);
    }

    private void report(String text) {
        int length = text.trim().length();
        boolean filled = length >= minRequiredLength;
        if (messageText != null) {
            if (minRequiredLength > 1 && length > 0 && !filled) {
                messageText.setText(getContext().getString(R.string.form_min_length_message, minRequiredLength));
                messageText.setVisibility(VISIBLE);
            } else {
                messageText.setVisibility(GONE);
            }
        }
        Pair<String, Boolean> state = new Pair<>(label == null ? "" : label.getText().toString(), filled);
        if (validitySubject != null) {
            validitySubject.onNext(state);
        }
        if (changeSubject != null) {
            changeSubject.onNext(state);
        }
        if (statusSubject != null) {
            statusSubject.onNext(state);
        }
        lengthSubject.onNext(text.length());
    }

    /**
     * Reads root.a.b.c for the non-null names of path; null when any step is missing.
     */
    static Object readField(Object root, String... path) {
        Object current = root;
        for (String name : path) {
            if (name == null) {
                continue;
            }
            if (current == null) {
                return null;
            }
            Field field = findField(current.getClass(), name);
            if (field == null) {
                return null;
            }
            try {
                current = field.get(current);
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return current == root ? null : current;
    }

    /**
     * Writes text into root.a.b.c (the last non-null name of path), converted to the field's
     * type; missing intermediate objects are created when they have a no-argument constructor.
     */
    static void writeField(Object root, String text, String... path) {
        if (root == null) {
            return;
        }
        Object current = root;
        Field last = null;
        Object owner = null;
        for (String name : path) {
            if (name == null) {
                continue;
            }
            if (last != null) {
                try {
                    Object next = last.get(owner);
                    if (next == null) {
                        next = last.getType().newInstance();
                        last.set(owner, next);
                    }
                    current = next;
                } catch (Exception e) {
                    return;
                }
            }
            Field field = findField(current.getClass(), name);
            if (field == null) {
                return;
            }
            owner = current;
            last = field;
        }
        if (last == null) {
            return;
        }
        try {
            last.set(owner, convert(text, last.getType()));
        } catch (Exception ignored) {
            // A value that does not fit the field (e.g. "1.5" for an int) leaves the claim as it was.
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // Look in the superclass.
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        String value = text == null ? "" : text.trim();
        if (type == String.class || type == CharSequence.class || type == Object.class) {
            return text;
        }
        boolean empty = value.isEmpty();
        if (type == Integer.class || type == int.class) {
            return empty ? (type.isPrimitive() ? (Object) 0 : null) : Integer.valueOf(value);
        }
        if (type == Long.class || type == long.class) {
            return empty ? (type.isPrimitive() ? (Object) 0L : null) : Long.valueOf(value);
        }
        if (type == Double.class || type == double.class) {
            return empty ? (type.isPrimitive() ? (Object) 0d : null) : Double.valueOf(value);
        }
        if (type == Float.class || type == float.class) {
            return empty ? (type.isPrimitive() ? (Object) 0f : null) : Float.valueOf(value);
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.valueOf(value);
        }
        throw new IllegalArgumentException("Unsupported field type " + type);
    }
}
