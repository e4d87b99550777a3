package app.home.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.giveaway.DailyGiveawayPastWinner;

import java.util.List;

import app.locator.ServiceLocator;
import res.LayoutIds;
import res.ViewIds;
import app.contractor.web.FontLoader;
import app.contractor.web.ImageLoader;

/**
 * The view holder for DG past winners.
 */
public class PastWinnersViewHolder extends RecyclerView.ViewHolder{
    private View itemView;
    private Activity activity;
    private View parentView;

    private LinearLayout winnersList;

    private Typeface boldTypeface;
    private ImageLoader imageLoader;

    /**
     * Return an on click listener for the winnerInfo window.
     *
     * @param winner The winner that will be displayed in the pop out
     * @param photo The view that should be tethered by the window
     * @return A View.OnClickListener for the winner.
     */
    @NonNull
    private View.OnClickListener createWinnerClick(final DailyGiveawayPastWinner winner, final ImageView photo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWinnerPopup( photo,winner);
            }
        };
    }

    /**
     * parent must contain the popupAnchor view, because the winner popup is shown over it.
     */
    public PastWinnersViewHolder(@NonNull View itemView,Activity activity,View parent) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        this.parentView = parent;
        this.boldTypeface = FontLoader.getBoldFont(activity);
        this.imageLoader = ServiceLocator.get(ImageLoader.class);
        findViews(itemView);
    }

    /**
     * Find children views from parent.
     *
     * @param itemView The view to search for children
     */
    private void findViews(View itemView) {
        winnersList = (LinearLayout) itemView.findViewById(ViewIds.pastWinnersList);
    }

    /**
     * Adds a row to the winner container for each entry in the winners list
     *
     * @param winners The past winners list.
     */
    private void addWinnerRows(List<DailyGiveawayPastWinner> winners) {
        // Old rows are cleared first so that a rebind does not duplicate them.
        winnersList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        for(DailyGiveawayPastWinner winner: winners){
            int layoutId = LayoutIds.pastWinnerRow;
            // With a null parent, the root layout params in the row XML are dropped, and addView
            // applies LinearLayout defaults.
            final View row = inflater.inflate(layoutId,null,false);
            TextView nameText = (TextView)row.findViewById(ViewIds.winnerName);
            ImageView profilePhoto = (ImageView)row.findViewById(ViewIds.winnerPhoto);
            nameText.setTypeface(boldTypeface);
            nameText.setText(winner.name);
            // Each row loads its own photo, and the popup loads the same URL again into its larger
            // image.
            imageLoader.loadUrl(activity,winner.imageUrl,profilePhoto);
            // The whole row is clickable, not only the photo.
            row.setOnClickListener( createWinnerClick(winner,profilePhoto) );
            winnersList.addView( row );
        }
    }

    /**
     * Show a popout window with the selected winner's image.
     *
     * @param attachedView The view whose screen location is looked up.
     * @param winner The winner that will be displayed in the pop out
     */
    private void showWinnerPopup(View attachedView,DailyGiveawayPastWinner winner) {
        LayoutInflater layoutInflater
                = activity
                .getLayoutInflater();
        View popupView = layoutInflater.inflate(LayoutIds.winnerPopup, null);
        // MATCH_PARENT in both directions makes the popup cover the window. Only the close area
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout closePop = (LinearLayout)popupView.findViewById(ViewIds.winnerPopupClose);
        closePop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        ImageView image = (ImageView)popupView.findViewById(ViewIds.winnerPopupImage);
        imageLoader.loadUrl(activity,winner.imageUrl,image);

        int[] location = new int[2];
        attachedView.getLocationOnScreen(location);
        // Centered in the window that holds the anchor, with no offset.
        popupWindow.showAtLocation(parentView.<View>findViewById(ViewIds.popupAnchor), Gravity.CENTER, 0, 0);
    }

    /**
     * sets the height of the container adapter based on the count of visible rows
     *
     * @param count The number to modulate the height by
     */
    private void setListHeight(int count){
        // The layout change is posted to the UI thread, and the LayoutParams cast assumes the
        // holder is attached to a RecyclerView.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                params.height = (count == 0) ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }
        });
    }

    /**
     * Binds the data to the view component.
     *
     * @param data The pastwinners module containing a list of winners to be displayed to users
     */
    public void bind(GenericModuleData data){
        // A null pastWinners list throws. An empty list clears the earlier rows and collapses
        // the height.
        int winnerCount = data.pastWinners.size();
        addWinnerRows(data.pastWinners);
        setListHeight( winnerCount );
    }

}
