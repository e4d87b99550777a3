package mi;

/** View ids (R.id) looked up by the screens and view holders that import this class. */
public final class ViewIds {

    public static final int applyFilters = com.es.CEdev.R.id.applyFilters;
    public static final int clearFilters = com.es.CEdev.R.id.clearFilters;
    public static final int filtersRecyclerView = com.es.CEdev.R.id.filtersRecyclerView;
    public static final int headerImage = com.es.CEdev.R.id.headerImage;
    public static final int headerTitle = com.es.CEdev.R.id.headerTitle;
}
