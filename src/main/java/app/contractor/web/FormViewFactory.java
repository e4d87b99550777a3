/*
 * Extends FormFieldHelper to inflate form rows (date, text, read-only, multiline, dropdown and
 * switch), style them, add them to a parent LinearLayout and return them. When updateCallback is
 * set, each new row subscribes to it, so a later published map with an "isEditable" key can enable
 * or disable dropdowns and switches; text and date rows subscribe their own editableListener
 * instead. updateCallback must be assigned before the add calls, because rows added while it is
 * null never subscribe. bindCollapsibleSection pairs a header with a body through
 * ToggleClickListener.
 */
package app.contractor.web;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import callbacks.ActionCallback;

import com.es.CEdev.customViews.DateFieldForm;
import com.es.CEdev.customViews.EditTextForm;

import java.util.ArrayList;
import java.util.HashMap;

import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;
import subjects.Subject2;

public class FormViewFactory extends FormFieldHelper {

    /**
     * Shared channel for edit-state updates; dropdown and switch rows cast each published value to
     * HashMap, so values of other types make them throw.
     */
    public Subject2<Object> updateCallback;

    private Context context2;

    private LayoutInflater inflater;

    public FormViewFactory(Context c) {
        super(c);
        this.context2 = c;
        inflater = LayoutInflater.from(c);
    }


    /**
     * l sets the label text, h the hint, n the required mark's visibility, and lc and hc the
     * content descriptions of the label and input, resolved through context2.
     */
    public DateFieldForm addDateField(LinearLayout parent, int l, int h, boolean n,int lc, int hc) {
        DateFieldForm item = (DateFieldForm) inflater.inflate(
                LayoutIds.date_field_form, parent, false);
        applyTypefaceToPair(item.label, item.input);
        item.label.setText(l);
        item.label.setContentDescription(context2.getString(lc));
        item.input.setHint(h);
        item.input.setContentDescription(context2.getString(hc));
        item.requiredMark.setVisibility(n ? View.VISIBLE : View.GONE);
        // Subscribes the row's own listener so it follows later updates; the row is added to the
        // parent after this setup.
        if (updateCallback != null) {
            updateCallback.subscribe(item.editableListener);
        }
        parent.addView(item);
        return item;
    }

    /**
     * Same parameters as addDateField; the message text also gets the shared typeface.
     */
    public EditTextForm addEditTextField(LinearLayout parent, int l, int h,
                                         boolean n,int lc, int hc) {
        EditTextForm item = (EditTextForm) inflater.inflate(
                LayoutIds.edit_text_form, parent, false);
        applyTypefaceToPair(item.label, item.input);
        applyTypeface(item.messageText);
        item.label.setText(l);
        item.label.setContentDescription(context2.getString(lc));
        item.input.setHint(h);
        item.input.setContentDescription(context2.getString(hc));
        item.requiredMark.setVisibility(n ? View.VISIBLE : View.GONE);
        if (updateCallback != null) {
            updateCallback.subscribe(item.editableListener);
        }
        parent.addView(item);
        return item;
    }

    /**
     * Builds a normal text row, then configures its input as plain text with the false flag, and
     * subscribes its listener once more after addEditTextField has already done so.
     */
    public EditTextForm addReadOnlyField(LinearLayout parent, int l, int h,
                                         boolean n,int lc, int hc) {
        EditTextForm item = this.addEditTextField(parent, l, h, n,lc,hc);
        item.configureInput(InputType.TYPE_CLASS_TEXT, false);
        if (updateCallback != null) {
            updateCallback.subscribe(item.editableListener);
        }
        return item;
    }

    /**
     * Like addEditTextField, for free text over several lines (explanations, comments).
     */
    public EditTextForm addMultilineField(LinearLayout parent, int l, int h,
                                          boolean n, int lc, int hc) {
        // The single-line setting is switched off and three minimum lines are set after the input
        // type, so the box opens three lines tall and wraps sentences.
        EditTextForm item = this.addEditTextField(parent, l, h, n, lc, hc);
        item.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        item.input.setSingleLine(false);
        item.input.setMinLines(3);
        return item;
    }

    /**
     * The section starts collapsed with the expand icon; each click on the toggle then flips it
     * through ToggleClickListener, which may scroll the ScrollView.
     */
    public void bindCollapsibleSection(
            LinearLayout container, LinearLayout toggle, ScrollView scroll) {
        container.setVisibility(View.GONE);
        TextView title = toggle.findViewById(ViewIds.section_title);
        ImageView icon = toggle.findViewById(ViewIds.section_icon);
        icon.setImageResource(DrawableIds.ic_expand);
        toggle.setOnClickListener(new ToggleClickListener(this, container, title, icon, scroll));
    }

    /**
     * Selects the first name equal to first, ignoring case; with names ["A", "B"] and first "b"
     * the index is 1, and with no match, a null or an empty first, it stays 0.
     */
    public View addSpinnerField(LinearLayout parent, int q,
                                AdapterView.OnItemSelectedListener listener, ArrayList<String> names,
                                String first,
                                boolean header_display,
                                int lc, int hc) {
        int selectedIndex = 0;
        if(first != null && !first.isEmpty()) {
            for(int i = 0; i < names.size(); i++) {
                if(first.equalsIgnoreCase(names.get(i))) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        View view = inflater.inflate(LayoutIds.dropdown_field, parent, false);
        // The view is added to the parent before the dropdown is set up and before its title and
        // spinner get their content descriptions.
        parent.addView(view);
        super.setupDropdownFromStrings(selectedIndex, view, q, names, listener, header_display);
        final TextView textView = view
                .findViewById(ViewIds.dropdown_title);
        textView.setContentDescription(context2.getString(lc));
        final Spinner spinner = view.findViewById(ViewIds.dropdown_spinner);
        spinner.setContentDescription(context2.getString(hc));
        if (updateCallback != null) {
            // Only the "isEditable" key is read; maps without it leave the spinner unchanged, and
            // a missing or non-boolean value under that key fails the cast.
            updateCallback.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object args1) {
                    HashMap<String, Object> action = (HashMap<String, Object>)args1;
                    if(action.containsKey("isEditable")) {
                        boolean isEditable = (boolean)action.get("isEditable");
                        spinner.setEnabled(isEditable);
                    }
                }
            });
        }
        return view;
    }


    /**
     * header_display is passed to setupSwitch in its enabled slot; first sets the initial checked
     * state.
     */
    public View addSwitchField(LinearLayout parent, int q,
                               CompoundButton.OnCheckedChangeListener listener, boolean first,
                               boolean header_display, int lc) {
        View view = inflater.inflate(LayoutIds.switch_field, parent, false);
        parent.addView(view);
        super.setupSwitch(first, view, q, listener, header_display);
        final SwitchCompat switchCompat = view.findViewById(ViewIds.switch_toggle);
        switchCompat.setContentDescription(context2.getString(lc));
        if (updateCallback != null) {
            updateCallback.subscribe(new ActionCallback<Object>() {
                @Override
                public void call(Object args1) {
                    // Both enabled and clickable follow the flag, so a disabled switch ignores
                    // taps as well as being greyed.
                    HashMap<String, Object> action = (HashMap<String, Object>)args1;
                    if(action.containsKey("isEditable")) {
                        boolean isEditable = (boolean)action.get("isEditable");
                        switchCompat.setEnabled(isEditable);
                        switchCompat.setClickable(isEditable);
                    }
                }
            });
        }
        return view;
    }

}
