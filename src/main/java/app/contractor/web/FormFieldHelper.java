/*
 * Builds and wires form inputs: text fields with labels, a fixed font, text-change subscriptions
 * and optional live validation, plus dropdowns and switches found inside inflated layouts.
 * bindTextField is the centre: it labels the field, subscribes the caller's watcher and then, by
 * validatorType, a second subscription that swaps the border drawable and shows or hides an error
 * view. Every validator treats empty text as valid and shows the error only for non-empty text
 * that fails its test. The context and typeface are set once in the constructor and shared by
 * every method, including those of subclasses.
 */
package app.contractor.web;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.home.adapter.IconListAdapter;
import app.home.adapter.TextListAdapter;

import callbacks.ActionCallback;

import com.es.CEdev.customViews.InputText;

import java.util.ArrayList;
import java.util.List;

import resources.ColorIds;
import resources.DrawableIds;
import resources.StringIds;
import resources.ViewIds;
import bindings.TextChangeObservable;

public class FormFieldHelper {

    /**
     * Used for string, color and resource lookups and handed to the list adapters.
     */
    private Context context;
    /**
     * The regular font from FontLoader, applied by applyTypeface and applyTypefaceToPair to every
     * view these helpers style.
     */
    private Typeface typeface;

    public FormFieldHelper(Context c) {
        super();
        context = c;
        typeface = FontLoader.getRegularFont(context);

        typeface = FontLoader.getRegularFont(context);
    }


    /**
     * Email validator: the check runs on the EditText's current text, trimmed, not on the emitted
     * value, so leading or trailing spaces do not cause an error.
     */
    private ActionCallback<CharSequence> createTextValidator(
            final TextView textView,
            final EditText editText,
            final RelativeLayout relativeLayout) {
        return new ActionCallback<CharSequence>() {
            @Override
            public void call(CharSequence args1) {
                // Empty input resets to the normal border and hides the error, so a cleared field
                // is never flagged.
                if (args1.length() == 0) {
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if(Utility.isValidEmail(editText.getText().toString().trim())){
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if (args1.length() > 0) {
                   relativeLayout.setBackgroundResource(DrawableIds.edit_text_border_error);
                    textView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /**
     * Length validator: a value is valid when it is empty or longer than three characters, so
     * "abc" shows the error and "abcd" clears it.
     */
    private ActionCallback<CharSequence> createLengthValidator(
            final TextView textView,
            final EditText editText,
            final RelativeLayout relativeLayout) {
        return new ActionCallback<CharSequence>() {
            @Override
            public void call(CharSequence args1) {
                if (args1.length() == 0) {
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if(args1.length()>3){
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if (args1.length() > 0) {
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border_error);
                    textView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /**
     * Code validator: non-empty text must pass Utility.isTenDigitNumber on the trimmed EditText
     * text, otherwise the error border and message appear.
     */
    private ActionCallback<CharSequence> createCodeValidator(
            final TextView textView,
            final EditText editText,
            final RelativeLayout relativeLayout) {
        return new ActionCallback<CharSequence>() {
            @Override
            public void call(CharSequence args1) {
                if (args1.length() == 0) {
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if(Utility.isTenDigitNumber(editText.getText().toString().trim())){
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border);
                    textView.setVisibility(View.GONE);
                } else if (args1.length() > 0) {
                    relativeLayout.setBackgroundResource(DrawableIds.edit_text_border_error);
                    textView.setVisibility(View.VISIBLE);
                }

            }
        };
    }

    /**
     * Shared setup for all validator types: finds the input_border layout inside the container,
     * which the validators then restyle, and sets the error text. The input type is set to email
     * address here for every validator type, including the length and code checks.
     */
    private RelativeLayout prepareErrorField(
            TextView textView, int invalidString,EditText editText, RelativeLayout mainView)  {
        RelativeLayout relativeLayout = (RelativeLayout)mainView
                .findViewById(ViewIds.input_border);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        textView.setText(invalidString);
        return relativeLayout;
    }

    /**
     * Returns the name, a space and the required_asterisk string, with only the asterisk part
     * colored; "Email" gives "Email " followed by the colored mark.
     */
    public SpannableStringBuilder buildStyledLabel(String name) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(name);
        str.append(" ");

        String redStar = context.getString(StringIds.required_asterisk);
        SpannableStringBuilder redStarStr = new SpannableStringBuilder(redStar);
        // The span covers indexes 0 to the asterisk length of its own builder, so after appending,
        // only that tail of the label is colored.
        redStarStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorIds.required_asterisk_color)), 0, redStar.length(), 0);
        str.append(redStarStr);
        return str;
    }

    /**
     * Unlike setupDropdown, this uses IconListAdapter; searchById is used as the position to
     * select, so it must be a valid index into dropdownItems.
     */
    public void setupSpinner(int searchById, Spinner filterSpinner,
                             List<Object> dropdownItems,
                             AdapterView.OnItemSelectedListener listener) {
        filterSpinner
                .setAdapter(new IconListAdapter(context, dropdownItems));
        filterSpinner.setSelection(searchById);
        filterSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * Passes validatorType -1, so the field gets the caller's watcher but no validator.
     */
    public void setupTextField(String value, InputText customEdit,
                               TextView error, int labelText,
                               int invalidText, ActionCallback callback,
                               boolean required) {
        bindTextField(value, customEdit, error, labelText, invalidText, callback, required, -1);
    }

    /**
     * validatorType picks the validator: -1 or any unknown value adds none, 0 checks email, 1
     * checks length, 2 checks a ten-digit code.
     */
    public void bindTextField(
                              String value,
                              InputText binding,
                              TextView errorView,
                              int labelStrId,
                              int invalidMessageId,
                              ActionCallback<CharSequence> watcher,
                              boolean labelRequired,
                              int validatorType) {
        TextView label = binding.label;
        EditText editText = binding.editText;
        RelativeLayout container = binding.rootLayout;

        String labelText = context.getResources().getString(labelStrId);

        // Required fields get the colored marker on both the label and the hint; optional fields
        // keep plain label text and their existing hint.
        if (labelRequired) {
            SpannableStringBuilder labelSpan = buildStyledLabel(labelText);
            label.setText(labelSpan);
            editText.setHint(labelSpan);
        } else {
            label.setText(labelText);
        }
        editText.setText(value);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Puts the cursor after the prefilled text; value must be non-null because its length is
        // read here.
        editText.setSelection(value.length());
        applyTypefaceToPair(label, editText);
        // The caller's watcher is subscribed before any validator, so both get each text change,
        // each through its own subscription.
        TextChangeObservable.textChanges(editText).subscribe(watcher);

        if (validatorType != -1) {
            switch (validatorType) {
                case 0:
                    RelativeLayout layout0 = prepareErrorField(errorView, invalidMessageId, editText, container);
                    TextChangeObservable.textChanges(editText)
                            .subscribe(createTextValidator(errorView, editText, layout0));
                    break;
                case 1:
                    RelativeLayout layout1 = prepareErrorField(errorView, invalidMessageId, editText, container);
                    TextChangeObservable.textChanges(editText)
                            .subscribe(createLengthValidator(errorView, editText, layout1));
                    break;
                case 2:
                    RelativeLayout layout2 = prepareErrorField(errorView, invalidMessageId, editText, container);
                    TextChangeObservable.textChanges(editText)
                            .subscribe(createCodeValidator(errorView, editText, layout2));
                    break;
                default:
                    break;
            }
        }
    }

    protected void applyTypeface(TextView view) {
        view.setTypeface(typeface);
    }

    protected void applyTypefaceToPair(TextView label, EditText input) {
        label.setTypeface(typeface);
        input.setTypeface(typeface);
    }

    /**
     * Copies the strings into an Object list because setupDropdown takes List<Object>, which an
     * ArrayList<String> cannot be passed as.
     */
    public void setupDropdownFromStrings(int searchById, View binding,
                                         int label, ArrayList<String> names,
                                         AdapterView.OnItemSelectedListener listener, boolean header) {
        ArrayList<Object> list = new ArrayList<>();
        list.addAll(names);
        setupDropdown(searchById, binding, label, list, listener, header);
    }

    /**
     * Expects binding to contain the dropdown_spinner, dropdown_title, header_icon and
     * dropdown_text views; the listener is attached after setSelection.
     */
    public void setupDropdown(int searchById, View binding,
                              int label, List<Object> names, AdapterView.OnItemSelectedListener listener,
                              boolean header) {
        Spinner spinner = binding.findViewById(ViewIds.dropdown_spinner);
        spinner.setAdapter(new TextListAdapter(context, names));
        spinner.setSelection(searchById);
        spinner.setOnItemSelectedListener(listener);

        TextView title = binding.findViewById(ViewIds.dropdown_title);
        title.setText(label);
        applyTypeface(title);
        ImageView imageView = binding.findViewById(ViewIds.header_icon);
        // header decides only whether the header icon shows; the spinner is set up the same way
        // either way.
        imageView.setVisibility(header ? View.VISIBLE : View.GONE);
        applyTypeface(binding.findViewById(ViewIds.dropdown_text));
    }

    /**
     * The switch carries the label itself; the separate switch_title view and the header icon are
     * always hidden, and the enabled argument is not read.
     */
    public void setupSwitch(boolean checked, View binding, int label,
                            CompoundButton.OnCheckedChangeListener listener, boolean enabled) {
        SwitchCompat sw = binding.findViewById(ViewIds.switch_toggle);
        sw.setOnCheckedChangeListener(listener);
        sw.setText(label);
        sw.setChecked(checked);
        binding.findViewById(ViewIds.switch_title).setVisibility(View.GONE);
        ImageView imageView = binding.findViewById(ViewIds.header_icon);
        imageView.setVisibility(View.GONE);

    }
}
