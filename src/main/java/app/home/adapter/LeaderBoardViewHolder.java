package app.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoard;
import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoardMember;

import java.util.List;

import callbacks.ActionCallback;
import app.contractor.EntitlementPopUpController;
import app.contractor.GiveawayRepository;
import landing.LandingType;
import app.locator.ServiceLocator;
import ui.AppNavigator;
import app.repository.RelayState;
import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;
import response.LeaderBoardResponse;
import rx.Subscription;
import preferences.AppPreferences;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;
import app.contractor.web.ViewUtils;

/**
 * The view holder for showing the DG leader board.
 */
public class LeaderBoardViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private Activity activity;

    private TextView statusText;
    private TextView shareButton;
    private LinearLayout memberList;

    /**
     * Fixed at creation from navigator support. It selects the row layout, the fetch size, and
     * whether the status and share button are bound.
     */
    private boolean isMember;
    private Subscription leaderBoardSubscription;
    private Subscription pastWinnersSubscription;
    private Typeface boldTypeface;
    private Typeface lightTypeface;

    /**
     * The click listener for the leader dialog button
     */
    @NonNull
    private View.OnClickListener openLeaderBoardClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Launch leader board landing page
            AppNavigator navigator = ServiceLocator.get(AppNavigator.class);
            // The landing type is nested in a bundle under "bundleKey", so the landing screen must
            // read both keys.
            Intent intent = navigator.leaderBoardPageIntent(activity);
            Bundle bundle = new Bundle();
            bundle.putSerializable( "landingTypeKey", LandingType.LEADER_BOARD);
            intent.putExtra( "bundleKey", bundle );
            // setFlags replaces any flags the intent already had; it does not add to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    };

    /**
     * The click listener that opens the account screen.
     */
    private View.OnClickListener copyClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Used as the click for the sign-in prompt in bindStatus.
            NavigationHelper.openAccount(activity);
        }
    };

    /**
     * The success callback for the leader board observable
     */
    private ActionCallback<LeaderBoardResponse> leaderBoardSuccess = new ActionCallback<LeaderBoardResponse>() {
        @Override
        public void call(LeaderBoardResponse output) {
            // Subscriptions are released and the waiting dialog dismissed before the views change,
            // so each response is handled once.
            unsubscribe();
            DailyGiveawayLeaderBoard leaderBoard = output.leaderBoard;
            // Status and share button are bound only for members, but the member rows are always
            // bound.
            if ( isMember ) {
                bindStatus(leaderBoard);
                bindShareButton(output);
            }
            bindMembers(leaderBoard);
        }
    };

    /**
     * the error call back to handle display errors when the leader board call fails
     */
    private ActionCallback<Object> leaderBoardError = new ActionCallback<Object>() {
        @Override
        public void call(Object output) {
            // On failure the list keeps what it already showed, and only a short toast appears.
            unsubscribe();
            final String message = activity.getString(StringIds.leaderBoardError);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The initialization function needs the parent view to be passed in.
     *
     * @param itemView The parent view to find child view instances for
     * @param activity The activity that this is being displayed in for callbacks and dialogs
     */
    public LeaderBoardViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.itemView = itemView;
        this.activity = activity;
        this.isMember = ServiceLocator.get(AppNavigator.class).isDailyGiveawayPage(activity);
        this.boldTypeface = FontLoader.getBoldFont(activity);
        this.lightTypeface = FontLoader.getRegularFont(activity);
        findViews(itemView);
    }

    /**
     * Shows the waiting animation, subscribes the success and error callbacks and then asks the
     * repository to load the leader board.
     */
    private void subscribeData() {
        final GiveawayRepository giveawayRepository = ServiceLocator.get(GiveawayRepository.class);
        ServiceLocator.get(EntitlementPopUpController.class).showWaiting(activity);
        // Members get a top 5, which matches the share button showing only at exactly 5 rows.
        // Other users get up to 50 ranked rows.
        Integer limit = (isMember) ? 5 : 50;

        // Both subscriptions must exist before loadLeaderBoard runs. unsubscribe() dereferences
        // both, so it must not run before this method.
        leaderBoardSubscription = giveawayRepository.leaderBoardObservable.subscribe(leaderBoardSuccess);
        pastWinnersSubscription = giveawayRepository.pastWinnersObservable.subscribe(leaderBoardError);
        AppPreferences pref = ServiceLocator.get(AppPreferences.class);
        // An empty preview date is sent as null. A null preference value throws at isEmpty.
        String drawingDate = (!pref.getShowPreviewDate(activity).isEmpty()) ? ServiceLocator.get(AppPreferences.class).getShowPreviewDate(activity) : null;
        giveawayRepository.loadLeaderBoard(limit,drawingDate);
    }

    /**
     * adds rows to the container view for each of the members of the days leader board
     *
     * @param members The DailyGiveawayLeaderBoardMember members
     */
    private void addMemberRows(List<DailyGiveawayLeaderBoardMember> members) {
        // Old rows are cleared first so that a rebind does not duplicate them.
        memberList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for(int i=0;i<members.size();i++){
            DailyGiveawayLeaderBoardMember m = members.get(i);
            // Only the ranked layout has a rank view, which is why the rank is set only for
            // non-members.
            int layoutId = (isMember) ? LayoutIds.memberLeaderRow : LayoutIds.rankedLeaderRow;
            // With a null parent, the root layout params in the row XML are dropped, and addView
            // applies LinearLayout defaults.
            final View row = inflater.inflate(layoutId, null,false);
            if(!isMember){
                TextView leaderRankText = (TextView) row.findViewById(ViewIds.leaderRank);
                leaderRankText.setTypeface(lightTypeface);
                // The rank is 1-based from list order: index 0 shows "1.".
                leaderRankText.setText( String.format("%s.", String.valueOf(i+1)));
            }
            TextView memberText = (TextView) row.findViewById(ViewIds.leaderName);
            memberText.setTypeface(boldTypeface);

            Button buttonOpen = (Button) row.findViewById(ViewIds.leaderButton);
            buttonOpen.setTypeface(boldTypeface);

            TextView memberEntryText = (TextView) row.findViewById(ViewIds.leaderEntries);
            memberEntryText.setTypeface(lightTypeface);

            memberText.setText(m.name);
            // A member with no entry count gets a share button in place of the count.
            if( m.entries != null ){
                memberEntryText.setText(activity.getString(StringIds.entriesCount, m.entries) );
            }else{
                memberEntryText.setVisibility(View.GONE);
                buttonOpen.setVisibility(View.VISIBLE);
                final View.OnClickListener clickListener =
                        ViewUtils.createShareListener(activity);
                buttonOpen.setOnClickListener(clickListener);
            }
            memberList.addView(row);
        }
    }

    /**
     * Sets the visible status text. If the user is not logged in it adds login messaging. For a
     * logged in member it displays entry counts, otherwise it shows the non-member message.
     *
     * @param leaderBoard The leader board whose data is needed for the member count
     */
    private void bindStatus(DailyGiveawayLeaderBoard leaderBoard) {
        boolean isLoggedIn = ServiceLocator.get(RelayState.class).isLoggedIn();
        // This local comes from the leader board and shadows the field set at creation. A null
        // value counts as false.
        boolean isMember = (leaderBoard.isMember != null) ? leaderBoard.isMember : false;
        if ( !isLoggedIn ){
            statusText.setText(activity.getResources().getString(StringIds.signInPrompt));
            statusText.setTextColor(ContextCompat.getColor(activity, ColorIds.linkText));
            statusText.setOnClickListener(copyClick);
            statusText.setEnabled(true);
        } else if (isMember) {
            // A null entry count is shown as 0.
            int count = (leaderBoard.entryCount != null) ? leaderBoard.entryCount : 0;
            String message = activity.getResources().getString(StringIds.memberEntriesStatus,count);
            Spanned formattedMessage;
            // The flag overload exists from API 24, and older devices use the single-argument
            // form. The status string may contain HTML markup.
            if (Build.VERSION.SDK_INT >= 24) {
                formattedMessage = Html.fromHtml(message,Html.FROM_HTML_MODE_LEGACY); // for 24 api and more
            } else {
                formattedMessage = Html.fromHtml(message); // or for older api
            }
            statusText.setText(formattedMessage);
            statusText.setTextColor(ContextCompat.getColor(activity, ColorIds.statusText));
            // Disabled so it ignores taps. Only the sign-in prompt is enabled with a click.
            statusText.setEnabled(false);
        }else{
            statusText.setText(activity.getResources().getString(StringIds.notMemberStatus));
            statusText.setTextColor(ContextCompat.getColor(activity, ColorIds.statusText));
            statusText.setEnabled(false);
        }
    }

    /**
     * finds and initializes the view instances to defaults
     *
     * @param itemView The parent view to search
     */
    private void findViews(View itemView) {
        statusText = (TextView) itemView.findViewById(ViewIds.leaderStatus);
        shareButton = (TextView) itemView.findViewById(ViewIds.leaderShare);
        memberList = (LinearLayout) itemView.findViewById(ViewIds.leaderMembers);
    }

    /**
     * If the member list is not empty, adds the member rows to the container and adjusts the
     * height by calling #setListHeight.
     *
     * @param leaderBoard The leader board object to find the member list in
     */
    private void bindMembers(DailyGiveawayLeaderBoard leaderBoard) {
        // A null members list throws. An empty list leaves the earlier rows and height untouched.
        int memberCount = leaderBoard.members.size();
        if( memberCount > 0) {
            addMemberRows(leaderBoard.members);
            setListHeight( memberCount );
        }
    }

    /**
     * Adds the onClick for the share button and shows it only when the list contains 5 members.
     *
     * @param response The leader board response the member list exists in.
     */
    private void bindShareButton(LeaderBoardResponse response) {
        AppNavigator navigator = ServiceLocator.get(AppNavigator.class);
        // Visible only when the navigator supports it and exactly 5 members came back.
        shareButton.setVisibility( (!navigator.isDailyGiveawayPage(activity) || response.leaderBoard.members.size() != 5) ? View.GONE : View.VISIBLE );
        shareButton.setOnClickListener(openLeaderBoardClick);
    }

    /**
     * sets the height of the container adapter based on the count of visible rows
     *
     * @param count The number to modulate the height by
     */
    private void setListHeight(int count) {
        // The layout change is posted to the UI thread because the leader board observable is
        // subscribed without observeOn.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assumes the holder is attached with RecyclerView layout params; null params
                // throw here.
                ViewGroup.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.height = (count == 0) ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }
        });
    }

    /**
     * The main function interface for the view model. This is where holder data can be bound.
     */
    public void bind() {
        // Shows a status before the network result arrives, then starts the fetch.
        DailyGiveawayLeaderBoard emptyLeader = new DailyGiveawayLeaderBoard();
        if ( isMember ) {
            bindStatus(emptyLeader);
        }
        subscribeData();
    }

    /**
     * Unbind function that should free the subscribers in the holder.
     */
    public void unsubscribe() {
        // Dismisses the waiting dialog opened in subscribeData.
        ServiceLocator.get(EntitlementPopUpController.class).dismissCurrentWaiting();
        pastWinnersSubscription.unsubscribe();
        leaderBoardSubscription.unsubscribe();
    }
}
