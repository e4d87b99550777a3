package res;

/** Color resource ids of the app, under the names its code uses. */
public final class AppColors {

    public static final int spinnerIconTint = com.es.CEdev.R.color.spinnerIconTint;

    private AppColors() {
    }
}
