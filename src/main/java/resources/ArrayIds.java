package resources;

/** String-array resource ids of the app, under the names its code uses. */
public final class ArrayIds {

    public static final int applicationTypes = com.es.CEdev.R.array.applicationTypes;
    public static final int capacity_ranges = com.es.CEdev.R.array.capacity_ranges;
    public static final int countries = com.es.CEdev.R.array.countries;
    public static final int efficiency_ranges = com.es.CEdev.R.array.efficiency_ranges;

    private ArrayIds() {
    }
}
