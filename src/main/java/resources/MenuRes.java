package resources;

/** Menu resources (R.menu) inflated by the activities that import this class. */
public final class MenuRes {

    public static final int mainMenu = com.es.CEdev.R.menu.main_menu;
    public static final int specsMenu = com.es.CEdev.R.menu.specs_menu;
    public static final int warranty_menu = com.es.CEdev.R.menu.warranty_menu;
}
