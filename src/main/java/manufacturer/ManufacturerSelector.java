package manufacturer;

import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * The manufacturer a warranty search runs for, and the manufacturers that can be picked.
 */
public class ManufacturerSelector {

    private String manufacturerKey;
    private final List<String> manufacturerKeys;
    private Spinner spinner;

    /**
     * @param manufacturerKey the selected manufacturer
     * @param manufacturerKeys the manufacturers that can be picked (may be empty)
     * @param spinner the picker showing them, if there is one yet
     */
    public ManufacturerSelector(String manufacturerKey, ArrayList<String> manufacturerKeys, Spinner spinner) {
        this.manufacturerKey = manufacturerKey;
        this.manufacturerKeys = manufacturerKeys == null ? new ArrayList<String>() : manufacturerKeys;
        this.spinner = spinner;
    }

    public String getManufacturerKey() {
        return manufacturerKey;
    }

    public void setManufacturerKey(String manufacturerKey) {
        this.manufacturerKey = manufacturerKey;
    }

    /** The manufacturers that can be picked. */
    public List<String> getManufacturerKeys() {
        return manufacturerKeys;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }
}
