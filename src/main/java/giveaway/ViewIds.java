/*
 * Maps the names of the daily giveaway profile form's views to their R.id values, for the screen's
 * view lookups.
 */
package giveaway;

/** View ids (R.id) looked up by the screens and view holders that import this class. */
public final class ViewIds {

    /**
     * Values are copied from the generated R class, so they stay in step with the layout resources
     * on each build, and a removed view id makes this file fail to compile.
     */
    public static final int bannerImage = com.es.CEdev.R.id.bannerImage;
    public static final int emailInput = com.es.CEdev.R.id.emailInput;
    public static final int fieldMessage = com.es.CEdev.R.id.fieldMessage;
    public static final int firstNameInput = com.es.CEdev.R.id.firstNameInput;
    public static final int jobRoleHint = com.es.CEdev.R.id.jobRoleHint;
    public static final int jobRoleSpinner = com.es.CEdev.R.id.jobRoleSpinner;
    public static final int lastNameInput = com.es.CEdev.R.id.lastNameInput;
    public static final int optInCheckBox = com.es.CEdev.R.id.optInCheckBox;
    public static final int submitButton = com.es.CEdev.R.id.submitButton;
    public static final int termsText = com.es.CEdev.R.id.termsText;
    public static final int zipInput = com.es.CEdev.R.id.zipInput;
}
