/*
 * Shows a branch list with one extra leading row for the user's current branch. getCount adds that
 * row, getView looks each position up one index lower, and getItem maps the resulting -1 to
 * selectedBranch. When there is no current branch that row is hidden, and isEnabled keeps it from
 * being tapped. setChangeBranchMode redraws the rows and publishes the new mode constant on
 * modeChanges only when the mode differs. In change-branch mode, every row whose branch id matches
 * the current branch's is marked.
 */
package app.supersedes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.es.CEdev.R;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.ArrayList;
import java.util.Locale;

import app.contractor.web.FontLoader;
import subjects.Subject2;

/**
 * The branch lookup list. In change-branch mode the user's current branch is marked; switching
 * mode is published on {@link #modeChanges} as {@link #MODE_LOOKUP} or {@link #MODE_CHANGE_BRANCH}.
 * Row 0 is the user's current branch ({@link #selectedBranch}, item -1) and row i the branch at
 * item i - 1, as the list's tap handler reads them.
 */
public class BranchAdapter2 extends ArrayAdapter<DataBranchInformation> {

    /** Tapping a branch opens its details. */
    public static final int MODE_LOOKUP = 256;
    /** Tapping a branch makes it the user's branch. */
    public static final int MODE_CHANGE_BRANCH = 512;

    /** The user's current branch. */
    public DataBranchInformation selectedBranch;
    /** Emits the new mode (Integer) each time it changes. */
    public final Subject2<Object> modeChanges = Subject2.create();

    /**
     * Row layout that getView inflates when no recycled row is given; it must contain the
     * branch_item_* views.
     */
    private final int layoutId;
    private boolean changeBranchMode;

    public BranchAdapter2(Context context, int layoutId, ArrayList<DataBranchInformation> branches,
                          boolean changeBranchMode) {
        super(context, layoutId, branches);
        this.layoutId = layoutId;
        this.changeBranchMode = changeBranchMode;
    }

    public void setChangeBranchMode(boolean changeBranchMode) {
        // The change is worked out before the assignment, so a repeated call with the same mode
        // still redraws but publishes nothing.
        boolean changed = this.changeBranchMode != changeBranchMode;
        this.changeBranchMode = changeBranchMode;
        notifyDataSetChanged();
        if (changed) {
            modeChanges.onNext(changeBranchMode ? MODE_CHANGE_BRANCH : MODE_LOOKUP);
        }
    }

    @Override
    public int getCount() {
        // Adds one for row 0, the current branch, so 5 branches give 6 rows.
        return super.getCount() + 1;
    }

    @Override
    public DataBranchInformation getItem(int index) {
        // Any negative index, in practice the -1 that getView asks for on row 0, answers
        // selectedBranch instead of reaching the superclass.
        return index < 0 ? selectedBranch : super.getItem(index);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /** Row 0 can be tapped only when the user has a current branch. */
    @Override
    public boolean isEnabled(int position) {
        // Rows past 0 are always enabled; row 0 is enabled only when there is a current branch to
        // show in it.
        return position > 0 || selectedBranch != null;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        // Shifts the position down by one: position 0 asks for -1 (the current branch) and
        // position 3 asks for item 2.
        DataBranchInformation branch = getItem(position - 1);
        // A row without a branch, in practice row 0 when selectedBranch is null, is hidden rather
        // than left blank.
        row.setVisibility(branch == null ? View.GONE : View.VISIBLE);
        if (branch == null) {
            return row;
        }
        TextView name = row.findViewById(R.id.branch_item_name);
        TextView address = row.findViewById(R.id.branch_item_address);
        TextView distance = row.findViewById(R.id.branch_item_distance);
        View selectedMark = row.findViewById(R.id.branch_item_selected);

        name.setTypeface(FontLoader.getBoldFont(getContext()));
        address.setTypeface(FontLoader.getRegularFont(getContext()));
        distance.setTypeface(FontLoader.getRegularFont(getContext()));

        // The name falls back to the name field when branchName is null.
        name.setText(branch.branchName != null ? branch.branchName : branch.name);
        address.setText(formatAddress(branch.address));
        if (branch.distance != null) {
            // Uses one decimal and the default locale, so 3.26 shows as "3.3 mi", and some locales
            // show a decimal comma.
            distance.setText(String.format(Locale.getDefault(), "%.1f mi", branch.distance));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }
        // Ids are compared without regard to case. The current branch can also appear further down
        // the list, and then both of its rows get the mark.
        boolean isSelected = selectedBranch != null && selectedBranch.branchId != null
                && selectedBranch.branchId.equalsIgnoreCase(branch.branchId);
        selectedMark.setVisibility(changeBranchMode && isSelected ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Builds up to two lines. For example "12 Main St", "Springfield", "IL" and "62701" give "12
     * Main St\nSpringfield, IL 62701". A null address gives "".
     */
    private static String formatAddress(DataBranchInformation.BranchAddress address) {
        if (address == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (address.getAddressLine1() != null) {
            text.append(address.getAddressLine1());
        }
        String city = address.getCity() == null ? "" : address.getCity();
        String state = address.getStateCode() == null ? "" : address.getStateCode();
        if (!city.isEmpty() || !state.isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(city);
            if (!state.isEmpty()) {
                // The comma appears only between a city and a state, so a state alone gives "IL
                // 62701".
                text.append(city.isEmpty() ? "" : ", ").append(state);
            }
            if (address.getPostalCode() != null) {
                text.append(' ').append(address.getPostalCode());
            }
        }
        return text.toString();
    }
}
