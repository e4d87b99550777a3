package appconfig;

/**
 * The texts of a two-choice prompt (labels and formatted messages), supplied by the app's
 * resources.
 */
public interface StringProvider {

    String getPrimaryLabel();

    String getSecondaryLabel();

    String getCancelLabel();

    String getConfirmLabel();

    String getFormattedMessageA(String first, String second);

    String getHintLabel();

    String getFormattedMessageB(String first, String second);

    String getFooterLabel();

    String getFormattedMessageC(String first, String second);
}
