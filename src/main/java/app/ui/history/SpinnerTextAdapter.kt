/*
 * Adapts a list of strings to a spinner and builds a new TextView on every call instead of reusing
 * convertView. The closed spinner shows the selected text with padding and size from dimension
 * resources, an end icon and theme colors. The drop-down rows use fixed padding and size with
 * their own background and text colors. Both views use the regular font from FontLoader.
 */
package app.ui.history

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import app.contractor.web.ConnectivityChecker
import app.contractor.web.FontLoader
import app.contractor.web.Utility
import res.AppColors
import theme.ColorIds
import theme.DimenIds
import theme.DrawableIds

class SpinnerTextAdapter(private val context: Context, private val sourceList: List<String>) :
    BaseAdapter() {

    override fun getCount(): Int {
        return sourceList.size
    }

    override fun getItem(position: Int): Any {
        return sourceList[position]
    }

    /**
     * The position doubles as the id, so an id follows the slot, not the string, when the list
     * changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView = TextView(context)
        itemView.gravity = Gravity.CENTER_VERTICAL
        itemView.setPadding(
            context.resources.getDimension(DimenIds.spinnerPaddingStart).toInt(),
            context.resources.getDimension(DimenIds.spinnerPaddingTop).toInt(),
            context.resources.getDimension(DimenIds.spinnerPaddingEndBottom).toInt(),
            context.resources.getDimension(DimenIds.spinnerPaddingEndBottom).toInt()
        )
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time.
        itemView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            context.resources.getDimension(DimenIds.spinnerTextSize)
        )
        // The icon goes on the end side only; a zero resource means no drawable at start, top or
        // bottom.
        itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableIds.spinnerEndIcon, 0)
        // The icon is tinted only in night mode; otherwise it keeps its own colors.
        if (ConnectivityChecker.isNightMode(context))
            TextViewCompat.setCompoundDrawableTintList(
                itemView,
                ColorStateList.valueOf(ContextCompat.getColor(context, AppColors.spinnerIconTint))
            )
        itemView.text = sourceList[position]
        itemView.setTextColor(Utility.getColorCompat(context, ColorIds.spinnerText))
        itemView.typeface = FontLoader.getRegularFont(context)
        return itemView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val itemView = TextView(context)
        // Raw values: setPadding takes pixels for left, top, right and bottom, while textSize 16f
        // is read as sp.
        itemView.setPadding(64, 56, 16, 56)
        itemView.textSize = 16f
        itemView.gravity = Gravity.CENTER_VERTICAL
        itemView.text = sourceList[position]
        itemView.setBackgroundColor(Utility.getColorCompat(context, ColorIds.dropdownBackground))
        itemView.setTextColor(Utility.getColorCompat(context, ColorIds.dropdownText))

        itemView.typeface = FontLoader.getRegularFont(context)
        return itemView
    }

}
