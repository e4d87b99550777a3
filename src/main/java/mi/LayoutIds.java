package mi;

/** Layout resources (R.layout) inflated by the screens and view holders that import this class. */
public final class LayoutIds {

    public static final int activityProductFilters = com.es.CEdev.R.layout.activity_product_filters;
}
