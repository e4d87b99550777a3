package mi;

/** String resource ids of the product filter screen, under the names its code uses. */
public final class StringIds {

    public static final int productFiltersTitle = com.es.CEdev.R.string.productFiltersTitle;

    private StringIds() {
    }
}
