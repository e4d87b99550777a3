package res;

/** View ids (R.id) of the activity frame used by the screens that import this class. */
public final class Ids {

    public static final int fragment_container = com.es.CEdev.R.id.fragment_container;
    public static final int toolbar = com.es.CEdev.R.id.toolbar;
}
