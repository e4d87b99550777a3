package res;

/** Menu resources (R.menu) inflated by the activities that import this class. */
public final class MenuRes {

    public static final int mainMenu = com.es.CEdev.R.menu.main_menu;
}
