package app.contractor;

import android.content.Context;

import java.util.ArrayList;

import preferences.AppPreferences;
import app.locator.ServiceLocator;
import logging.Logger;
import app.repository.RelayState;
import app.repository.SessionPreferences;
import app.repository.TokenSource;
import subjects.Subject;

import com.urbanairship.UAirship;
import com.urbanairship.messagecenter.d_2;
import com.urbanairship.messagecenter.f_2;
import com.selveno.domain.models.userInfo.CustomerInfoData;

/**
 * Wraps tag and channel calls on the airship instance and publishes the unread message count
 * through unreadCountSubject. The airship field is not set by the constructor, so it must be
 * assigned before the guarded tag methods do anything.
 */
public class AirshipController {
    private Context context;
    public UAirship airship;
    public Subject<Object> unreadCountSubject;

    private Logger logger;

    /**
     * Each time this listener fires, it pushes the current unread count into unreadCountSubject.
     * It only fires after registerMessageCenterListener has handed it over.
     */
    private final d_2 messageCenterListener = new d_2() {

        @Override
        public void a() {
            final int count = f_2.w().r().o();
            unreadCountSubject.onNext(count);
        }
    };

    public AirshipController(Context context) {
        this.context = context;
        unreadCountSubject = Subject.create();
        logger = ServiceLocator.get(Logger.class);
    }

    public void addDefaultTags() {
        addTag("allow_promotions");
        addTag("allow_news");
        addTag("allow_miscellaneous");
        addTag("allow_rewards");
        addTag("allow_training");
    }

    /**
     * Back to the tags of a fresh install, for a user who starts onboarding or has to upgrade: the
     * named user's tags are removed and the default tags added again. Like addTag and removeTag,
     * it does nothing before the airship field is assigned.
     */
    public void reset() {
        if (airship != null) {
            for (String tag : new ArrayList<>(airship.n().getTags())) {
                removeTag(tag);
            }
        }
        addDefaultTags();
    }

    public String getNamedUserId() {
        return this.airship.n().F();
    }

    public String getChannelId() {
        return this.airship.A().H();
    }

    public int getUnreadCount() {
        return f_2.w().r().o();
    }

    public void registerMessageCenterListener() {
        f_2.w().r().e(messageCenterListener);
    }

    public void setUserTags() {
        TokenSource tokenSource = ServiceLocator.get(TokenSource.class);
        SessionPreferences sessionPreferences = ServiceLocator.get(RelayState.class);

        addChannelTag(tokenSource.getToken());
        setTag("region", sessionPreferences.toggleLabel(false));
        // The tag value is the last character of the token. For example, the token "abc7" gives
        // "7".
        setTag("a_b_tag", tokenSource.getToken().substring(tokenSource.getToken().length() - 1));
        setTag("user_type", sessionPreferences.getCartSession().name());
        setTag("job_role", sessionPreferences.getEmail());
        setTag("preferred_branch",  ServiceLocator.get(GetAccountNumberListUseCase.class).getPreferredBranch());

        CustomerInfoData _currentUserInfo = ServiceLocator.get(AppPreferences.class).getCustomerInfo(this.context);
        // When there is no stored customer info, the user counts as not branch staff. The tag
        // holds the string "true" or "false".
        String isBranchStaff = _currentUserInfo != null && _currentUserInfo.hasBranchEmail ? "true" : "false";
        setTag("branch_staff", isBranchStaff);
    }

    private void addChannelTag(String token) {
        // When airship is unset or the token is null or empty, nothing is sent and nothing is
        // logged.
        if (airship != null && token != null && !token.equals("")) {
            this.airship.v().E(token);
            logger.log("UAShipController", 'v', token);
        }
    }

    private void setTag(String key, String value) {
        // This goes through UAirship.O() rather than the airship field, so unlike addTag and
        // removeTag it does not wait for airship to be assigned.
        UAirship.O().n().C().f(key, value).c();
        logger.log("UAShipController", 'v', "setTag(" + key + ", " + value + ")");
    }

    public void addTag(String tag) {
        // An unset airship or a null or empty tag is skipped silently.
        if (airship != null && tag != null && !tag.equals("")) {
            this.airship.n().D().a(tag).c();
            logger.log("UAShipController", 'v', "addTag(" + tag + ")");
        }
    }

    public String getPushChannelId() {
        return this.airship.v().z();
    }

    public void removeTag(String tag) {
        if (airship != null && tag != null && !tag.equals("")) {
            this.airship.n().D().e(tag).c();
            logger.log("UAShipController", 'v', "removeTag(" + tag + ")");
        }
    }
}
