/*
 * Exposes seven string-array resource ids under their resource names. It shares its simple name
 * with res.Arrays2, so a caller's import decides which set of arrays it sees.
 */
package resources;

/** String-array resource ids of the app, under the names its code uses. */
public final class Arrays2 {

    /**
     * Keys and values are separate arrays. If code reads them together by index, the two arrays
     * must stay the same length and in the same order.
     */
    public static final int furnaceFuelTypeKeys = com.es.CEdev.R.array.furnaceFuelTypeKeys;
    public static final int furnaceFuelTypeValues = com.es.CEdev.R.array.furnaceFuelTypeValues;
    public static final int furnaceLocationKeys = com.es.CEdev.R.array.furnaceLocationKeys;
    public static final int furnaceLocationValues = com.es.CEdev.R.array.furnaceLocationValues;
    public static final int furnaceOrientationKeys = com.es.CEdev.R.array.furnaceOrientationKeys;
    public static final int furnaceOrientationValues = com.es.CEdev.R.array.furnaceOrientationValues;
    public static final int repairCategories = com.es.CEdev.R.array.repairCategories;

    private Arrays2() {
    }
}
