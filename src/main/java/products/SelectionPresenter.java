package products;

import android.util.Pair;

/**
 * What a product dropdown shows: a preset code shown once, or else the code built from the
 * current selection (its position and product), and whether the selection changed since its code
 * was built.
 */
public class SelectionPresenter {

    private String code;
    private Pair selection;
    private boolean changed;

    /**
     * @param presetCode code to show first, or null to start from the selection
     * @param selection  the (position, ProductItem) pair selected at first
     */
    public SelectionPresenter(String presetCode, Pair selection) {
        this.code = presetCode;
        this.selection = selection;
    }

    /** The preset code, or null once it has been shown. */
    public String getCode() {
        return code;
    }

    /** The preset code was shown; from now on the code comes from the selection. */
    public void onCodeSet() {
        code = null;
    }

    /** The (position, ProductItem) pair selected. */
    public Pair getSelection() {
        return selection;
    }

    public void setSelection(Pair selection) {
        this.selection = selection;
    }

    /** Whether the user changed the selection since its code was built. */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
