/*
 * Feeds a dropdown from a list of labels, drawing each closed and open entry as a new TextView
 * with the given colors, gravity and regular font. With the selector flag on and a
 * SelectionPresenter given, the closed view shows a product code instead of the label. That code
 * is either the presenter's own code or one built from the list value, the presenter's current
 * selection and its change flag. Each built code's ProductItem is also pushed to subscribers of
 * subject.
 */
package app.adapters.list;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.contractor.web.AppUtils;
import app.contractor.web.FontLoader;

import java.util.ArrayList;
import java.util.List;

import res.ColorIds;
import res.DimenIds;

import products.ProductBuilder;
import products.ProductCodes;
import com.es.CEdev.models.product.ProductItem;
import products.SelectionPresenter;

import subjects.Subject2;

/**
 Intermediate adapter of dropdown boxes to handle generic labels
 */
public class DropdownAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Filled by copying the constructor's list, so later changes to the caller's list do not reach
     * the dropdown.
     */
    private List<Object> items = new ArrayList<Object>();
    private int dropdownTextColor,
            textColor,
            textGravity;
    private boolean useSelector;
    SelectionPresenter selector;
    public Subject2<ProductItem> subject;

    public DropdownAdapter(Context context, ArrayList<String> listItems, int dropdownColor, int textColor, int textGravity, SelectionPresenter selector, boolean flag) {
        this.items.addAll(listItems);
        this.context = context;
        this.dropdownTextColor = dropdownColor;
        this.textColor = textColor;
        this.textGravity = textGravity;
        this.selector = selector;
        this.useSelector = flag;
        subject = Subject2.create();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        // setPadding takes raw pixels, not dp.
        view.setPadding(64, 56, 16, 56);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.dropdown_item_text_size));
        view.setGravity(Gravity.CENTER);
        if (items.get(position) instanceof String) {
            view.setText((String) items.get(position));
        } else {
            view.setText(items.get(position).toString());
        }
        view.setBackgroundColor(AppUtils.getColorCompat(context, ColorIds.dropdown_background));
        view.setTextColor(AppUtils.getColorCompat(context, dropdownTextColor));
        view.setTypeface(FontLoader.getRegularFont(context));
        return view;
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = new TextView(context);
        view.setGravity(textGravity);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(DimenIds.dropdown_text_size));
        view.setTextColor(AppUtils.getColorCompat(context, textColor));
        view.setTypeface(FontLoader.getRegularFont(context));
        String code = null;
        // Three outcomes: flag off or no presenter shows the label, a presenter code shows that
        // code, and an empty code derives one from the selection.
        if (useSelector) {
            if (selector != null) {
                code = selector.getCode();
                if (code == null || code.isEmpty()) {
                    //no code was set, so derive it from the current selection
                    Pair product = selector.getSelection();
                    ProductItem item = ((ProductItem) product.second);
                    int previous = ((Integer) product.first).intValue();
                    boolean changeFlag = selector.isChanged();
                    //only replace the value if the position has changed and the change flag is set
                    boolean replaceListValue = previous != position;
                    // Rebuilds when no info exists yet, or when the change flag is set and a
                    // different position is drawn; e.g. previous 0, position 2, flag set rebuilds,
                    // while drawing position 0 keeps the old info.
                    if (item.info == null || (changeFlag && replaceListValue)) {
                        //convert the list value to its numeric code
                        int valueToConvert = items.get(position) instanceof String ? ProductCodes.parse((String) items.get(position)) : ProductCodes.parse(items.get(position).toString());
                        item.info = new ProductBuilder().build(valueToConvert, item.family, item.variant);
                        // Clearing the flag and storing this position means the redraw caused by
                        // notifyDataSetChanged finds info set and no pending change, so it does
                        // not rebuild again.
                        selector.setChanged(false);
                        selector.setSelection(new Pair(position, item));
                        notifyDataSetChanged();
                    }
                    code = ProductCodes.format(item.info.baseCode, item.info.optionCode);
                    // Emitted every time this path runs, including redraws with an unchanged item.
                    subject.onNext(item);
                } else {
                    selector.onCodeSet();
                }
            } else {
                code = items.get(position).toString();
            }
        } else {
            code = items.get(position).toString();
        }
        view.setText(code);
        view.setGravity(textGravity);
        return view;
    }
}
