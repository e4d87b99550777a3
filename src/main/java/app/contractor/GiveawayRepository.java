package app.contractor;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import api.ContractorAssistApi;
import com.es.CEdev.utils.ApiInterceptor;
import config.AppConstants;
import giveaway.BonusEntry;
import giveaway.ContractorProfile;
import giveaway.GiveawayProfile;
import giveaway.Leaderboard;
import logging.Logger;
import models.GiveawayPrize;
import network.RetrofitFactory;
import okhttp3.OkHttpClient;
import preferences.AppPreferences;
import response.LeaderBoardResponse;
import responses.StatusResponse;
import rx.Observable;
import schedulers.IoScheduler;
import schedulers.MainScheduler;
import subjects.Subject2;

/**
 * The daily giveaway: the contractor's giveaway profile and its options, bonus entries, the
 * leader board and the prize of a day, through {@link ContractorAssistApi}. Results are emitted
 * on the subjects below; screens subscribe before they start a request.
 */
public class GiveawayRepository {

    private static final String TAG = "GiveawayRepository";

    /** Profile options: the list of ProfileOption, or (no options / failure) the banner fallback. */
    public final Subject2<Object> optionsObservable = Subject2.create();
    public final Subject2<Object> bannerObservable = Subject2.create();

    /** Profile submitted: the saved user info; when sending failed, storeObservable (keep it locally). */
    public final Subject2<Object> submitObservable = Subject2.create();
    public final Subject2<Object> storeObservable = Subject2.create();

    /** Sponsor entry ({@link #enterGiveaway}): the status, or the failure. */
    public final Subject2<StatusResponse> titleSubject = Subject2.create();
    public final Subject2<Object> entrySubject = Subject2.create();

    /** Feature entry ({@link #recordEntry}): the status, or the failure. */
    public final Subject2<StatusResponse> entryStatusObservable = Subject2.create();
    public final Subject2<Object> bonusObservable = Subject2.create();

    /** Leader board: the answer, or the failure. */
    public final Subject2<LeaderBoardResponse> leaderBoardObservable = Subject2.create();
    public final Subject2<Object> pastWinnersObservable = Subject2.create();

    private final Context context;
    private final AppPreferences preferences;
    private final Logger logger;

    public GiveawayRepository(Context context, AppPreferences preferences, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = preferences;
        this.logger = logger;
    }

    /** Loads the options of the profile form. */
    public void loadData() {
        run(api().getDgProfile()).subscribe(
                (ContractorProfile profile) -> {
                    List<models.ProfileOption> options = profile == null ? null : profile.options;
                    if (options == null || options.isEmpty()) {
                        bannerObservable.onNext(true);
                    } else {
                        optionsObservable.onNext(options);
                    }
                },
                error -> {
                    logger.log(TAG, 'e', "getDgProfile failed: " + error.getMessage());
                    bannerObservable.onNext(error);
                });
    }

    /** Sends the profile; for the preview date saved in the debug panel when there is one. */
    public void submitProfile(GiveawayProfile profile) {
        run(api().updateUserInfo(previewDate(), profile)).subscribe(
                submitObservable::onNext,
                error -> {
                    logger.log(TAG, 'e', "updateUserInfo failed: " + error.getMessage());
                    storeObservable.onNext(error);
                });
    }

    /** Keeps the profile on the device, to be sent later. */
    public void storeProfileLocally(GiveawayProfile profile) {
        preferences.saveGiveawayProfile(context, profile);
    }

    /** Enters the giveaway through a sponsor (action) for the drawing date. */
    public void enterGiveaway(String action, String drawingDate) {
        run(api().postBonusEntry(bonusEntry(action, drawingDate))).subscribe(
                titleSubject::onNext,
                error -> {
                    logger.log(TAG, 'e', "enterGiveaway failed: " + error.getMessage());
                    entrySubject.onNext(error);
                });
    }

    /** Records a bonus entry earned by a feature (action) for the drawing date. */
    public void recordEntry(String action, String drawingDate) {
        run(api().postBonusEntry(bonusEntry(action, drawingDate))).subscribe(
                entryStatusObservable::onNext,
                error -> {
                    logger.log(TAG, 'e', "recordEntry failed: " + error.getMessage());
                    bonusObservable.onNext(error);
                });
    }

    /** Loads the top entries of the leader board for the drawing date (today when null). */
    public void loadLeaderBoard(Integer top, String drawingDate) {
        run(api().getLeaderboard(top, drawingDate)).subscribe(
                (Leaderboard board) -> {
                    LeaderBoardResponse response = new LeaderBoardResponse();
                    response.leaderBoard = board == null ? null : board.leaderBoard;
                    leaderBoardObservable.onNext(response);
                },
                error -> {
                    logger.log(TAG, 'e', "getLeaderboard failed: " + error.getMessage());
                    pastWinnersObservable.onNext(error);
                });
    }

    /**
     * The prize drawn on the day: the prize dated that day; otherwise the next prize after it;
     * otherwise the last one. Null only without prizes.
     */
    public GiveawayPrize findPrizeForDay(List<GiveawayPrize> prizes, Calendar day) {
        if (prizes == null || prizes.isEmpty()) {
            return null;
        }
        String wanted = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        GiveawayPrize next = null;
        Date nextDate = null;
        for (GiveawayPrize prize : prizes) {
            Date date = dayOf(prize);
            if (date == null) {
                continue;
            }
            String key = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
            if (key.equals(wanted)) {
                return prize;
            }
            if (key.compareTo(wanted) > 0 && (nextDate == null || date.before(nextDate))) {
                next = prize;
                nextDate = date;
            }
        }
        return next != null ? next : prizes.get(prizes.size() - 1);
    }

    private static Date dayOf(GiveawayPrize prize) {
        if (prize == null || prize.date == null || prize.date.length() < 10) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(prize.date.substring(0, 10));
        } catch (ParseException notADate) {
            return null;
        }
    }

    private static BonusEntry bonusEntry(String action, String drawingDate) {
        BonusEntry entry = new BonusEntry();
        entry.action = action;
        entry.drawingDate = (drawingDate == null || drawingDate.isEmpty()) ? null : drawingDate;
        return entry;
    }

    private String previewDate() {
        String date = preferences.getShowPreviewDate(context);
        return (date == null || date.isEmpty()) ? null : date;
    }

    private ContractorAssistApi api() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor(context))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return RetrofitFactory.create(ContractorAssistApi.class, AppConstants.BASE_URL, client);
    }

    private static <T> Observable<T> run(Observable<T> request) {
        return request.subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread());
    }
}
