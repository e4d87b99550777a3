/*
 * Gathers the R.string resource ids that the daily giveaway profile screen uses into one class,
 * each constant copied from the resource of the same name.
 */
package giveaway;

/** String resource ids of the daily giveaway profile screen, under the names its code uses. */
public final class StringIds {

    /**
     * Each value is read from the generated R class, so removing or renaming a string resource
     * makes this file fail to compile instead of failing later at run time.
     */
    public static final int emailLabel = com.es.CEdev.R.string.emailLabel;
    public static final int emailRequired = com.es.CEdev.R.string.emailRequired;
    public static final int errorTitle = com.es.CEdev.R.string.errorTitle;
    public static final int fieldRequired = com.es.CEdev.R.string.fieldRequired;
    public static final int firstNameLabel = com.es.CEdev.R.string.firstNameLabel;
    public static final int firstNameRequired = com.es.CEdev.R.string.firstNameRequired;
    public static final int jobRoleRequired = com.es.CEdev.R.string.jobRoleRequired;
    public static final int jobRoleSelectedHint = com.es.CEdev.R.string.jobRoleSelectedHint;
    public static final int lastNameLabel = com.es.CEdev.R.string.lastNameLabel;
    public static final int lastNameRequired = com.es.CEdev.R.string.lastNameRequired;
    public static final int officialRules = com.es.CEdev.R.string.officialRules;
    public static final int optedOutMessage = com.es.CEdev.R.string.optedOutMessage;
    public static final int optInRequired = com.es.CEdev.R.string.optInRequired;
    public static final int registrationConfirmedMessage = com.es.CEdev.R.string.registrationConfirmedMessage;
    public static final int selectJobRole = com.es.CEdev.R.string.selectJobRole;
    public static final int termsFormat = com.es.CEdev.R.string.termsFormat;
    public static final int zipLabel = com.es.CEdev.R.string.zipLabel;
    public static final int zipRequired = com.es.CEdev.R.string.zipRequired;

    /**
     * Private so that the class only holds ids and is never instantiated.
     */
    private StringIds() {
    }
}
