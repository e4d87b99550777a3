package com.selveno.domain.models.genericLayout;

import alerts.MessageAlert;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.giveaway.DailyGiveawayPastWinner;
import images.ImageChooser;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of one module (card) of a generic layout. One class serves every module kind, so each
 * kind fills only the fields it needs: texts and labels, giveaway state, images, the link opened
 * on tap and, for the config module, app settings.
 */
public class GenericModuleData {

    public String title;

    public String subtitle;

    public String description;

    @SerializedName("title_text")
    public String titleText;

    @SerializedName("body_text")
    public String bodyText;

    @SerializedName("footer_text")
    public String footerText;

    @SerializedName("first_label")
    public String firstLabel;

    @SerializedName("second_label")
    public String secondLabel;

    @SerializedName("message_key")
    public String messageKey;

    public String link;

    @SerializedName("deep_link_url")
    public String deepLinkUrl;

    public boolean locked;

    public boolean primary;

    public boolean active;

    @SerializedName("bonus_enabled")
    public boolean bonusEnabled;

    @SerializedName("button_enabled")
    public boolean buttonEnabled;

    @SerializedName("end_date")
    public String endDate;

    @SerializedName("past_winners")
    public List<DailyGiveawayPastWinner> pastWinners = new ArrayList<>();

    public String hidden;

    @SerializedName("toaster_message")
    public String toasterMessage;

    @SerializedName("game_id")
    public String gameId;

    @SerializedName("dont_show_anymore")
    public boolean dontShowAnymore;

    @SerializedName("toaster_action")
    public Integer toasterAction;

    @SerializedName("terms_accepted")
    public boolean termsAccepted = true;

    @SerializedName("show_punchout")
    public boolean showPunchout;

    @SerializedName("cam_num")
    public String camNum;

    @SerializedName("avaya_agent")
    public String avayaAgent;

    @SerializedName("alert_message")
    public MessageAlert alertMessage;

    @SerializedName("send_analytics")
    public Boolean sendAnalytics;

    @SerializedName("test_mode")
    public Boolean testMode;

    @SerializedName("push_token")
    public String pushToken;

    @SerializedName("show_onboarding")
    public Boolean showOnboarding;

    @SerializedName("image")
    private String image = "";

    @SerializedName("dark_image")
    private String darkImage = "";

    @SerializedName("dialog_image")
    private String dialogImage = "";

    @SerializedName("dialog_dark_image")
    private String dialogDarkImage = "";

    /**
     * The module image for the current theme: the dark image in dark mode when one is set.
     */
    public String getImageUrl(boolean isDarkMode) {
        return ImageChooser.choose(isDarkMode, darkImage, image);
    }

    /**
     * The image of the daily giveaway popup for the current theme.
     */
    public String getDialogData(boolean isDarkMode) {
        return ImageChooser.choose(isDarkMode, dialogDarkImage, dialogImage);
    }
}
