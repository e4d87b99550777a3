/*
 * Renders a home screen from a SuccessGenericLayout as a RecyclerView list. getItemViewType maps
 * each GenericLayoutData item, by its name compared without case, to an integer view type.
 * onCreateViewHolder inflates the cell and holder for that type, and onBindViewHolder refreshes
 * it, usually by passing the item's GenericModuleData. The constructor puts a "firstTopItem" entry
 * at position 0, and the view created for that entry is published on viewSubject. replaceLayout
 * swaps the item list in place. A "config" item gets the default toaster cell, and binding it
 * copies its fields into the static AppSettings and into AppPreferences.
 */
package app.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.presentation.activity.landingpage.LandingPageActivity;
import com.es.CEdev.adapters.cards.OrderHistoryCardHolder;
import com.selveno.domain.models.genericLayout.GenericLayoutData;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.genericLayout.SuccessGenericLayout;

import alerts.MessageAlert;
import app.contractor.ClaimRepository;
import preferences.AppPreferences;
import app.contractor.web.LandingPageCallbacks;
import app.settings.AppSettings;
import app.stock.ui.BranchTabsViewHolder;
import app.stock.ui.ButtonViewHolder;
import app.stock.ui.CalloutViewHolder;
import app.stock.ui.ClaimsViewHolder;
import app.stock.ui.CustomerCardViewHolder;
import app.stock.ui.DailyGiveawayViewHolder;
import app.stock.ui.GuestUserViewHolder;
import app.stock.ui.IconTextViewHolder;
import app.stock.ui.MenuCardViewHolder;
import app.stock.ui.PromptViewHolder;
import app.stock.ui.StockListViewHolder;
import app.stock.ui.ToolsGridHolder;

import dashboard.ClaimsDashboardHolder;
import dashboard.Refreshable;
import dashboard.WingmanDashboardHolder;
import subjects.Subject2;
import landing.LandingType;
import app.locator.ServiceLocator;
import api.GenericModuleApi;
import ui.AppNavigator;
import navigation.ClaimsDashboardFactory;
import navigation.MapIntentFactory;
import navigation.WingmanNavigator;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.StringIds;
import resources.ViewIds;
import kotlin.Lazy;

public class GenericLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GenericModuleApi {

    /**
     * Resolved on the first getValue() call. It supplies the QR scan intent and builds the holders
     * for the qrpay (169) and qrscan (170) cells.
     */
    private Lazy<MapIntentFactory> mapIntentFactory = ServiceLocator.inject(MapIntentFactory.class);
    /**
     * The notifier given to the constructor. It is passed on only to the PromptViewHolder of the
     * RetryConnection cell (type 8).
     */
    private Subject2 callback;
    /**
     * Passed on only to PastWinnersViewHolder for the winners card (type 158).
     */
    private View parentView;
    /**
     * Adapter positions index straight into this object's item list. insertTopItem and
     * replaceLayout change that list in place, so the same object stays shared with any holder
     * that was given it.
     */
    public SuccessGenericLayout layout;
    public Activity activity;
    /**
     * Created once per adapter. It emits the header cell's view each time a type 1 holder is
     * inflated.
     */
    public Subject2 viewSubject;
    /**
     * Passed on only to OrderHistoryCardHolder for the Expressorders cell (type 126).
     */
    private LandingPageCallbacks callbacks;

    /**
     * layout must be non-null and hold a mutable item list, because insertTopItem adds to it at
     * once. The null check in getItemCount does not cover this path.
     */
    public GenericLayoutAdapter(Activity context, SuccessGenericLayout layout,  Subject2 notifier,  View parentView, LandingPageCallbacks callbacks){
        this.activity = context;
        this.layout = layout;
        this.parentView = parentView;
        this.callback = notifier;
        this.callbacks = callbacks;
        viewSubject = Subject2.create();
        insertTopItem();
    }

    @Override

    public GenericModuleData getModule(int position) {
        return layout.getItems().get(position).getModuleData();
    }

    /**
     * Holder for the header row (type 1). onBindViewHolder leaves it untouched, and its view goes
     * out through viewSubject when it is created.
     */
    class LayoutHolder extends RecyclerView.ViewHolder {

        public LayoutHolder(View itemView) {
            super(itemView);
            LinearLayout linearLayout = (LinearLayout) itemView.findViewById(ViewIds.topItemContainer);
        }
    }
    /**
     * Used for dg_toaster_card (160) and as the fallback for every type without its own case in
     * onCreateViewHolder, such as hidden items (-1), Weather (6), Product_Search (103) and config
     * (99).
     */
    class MessageHolder extends RecyclerView.ViewHolder {
        protected FrameLayout frame;

        public MessageHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout) itemView.findViewById(ViewIds.toasterFrame);
        }

        /**
         * Shows the text as a long Toast on the activity. The Toast appears each time a type 160
         * row binds, so scrolling that row back into view shows the message again.
         */
        public void showMessage(String text) {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
        }
    }

   /**
    * Reads the type RecyclerView stored on the holder when it was created. onBindViewHolder
    * switches on this value and does not work the type out again from the position.
    */
   public int getViewType(RecyclerView.ViewHolder viewHolder) {
    return viewHolder.getItemViewType();
   }

    @Override
    public int getItemCount() {
        // Returns 0 when layout is null. Otherwise it counts every item, including the header and
        // hidden items, which still take up a position with type -1.
        int size = 0;

        if (layout != null) {
            size = layout.getItems().size();
        }


        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // Each check is a separate if, so a later match would overwrite an earlier one. The names
        // are all different, so at most one matches. A name that matches nothing keeps -1. For
        // example, "WEATHER" gives 6 because the compare ignores case.
        int type = -1;
        // This local variable hides the field of the same name. From here on, layout means the
        // single item at this position.
        GenericLayoutData layout = this.layout.getItems().get(position);

        // A hidden item gets -1 whatever its name. It still takes a position and is given the
        // default toaster cell.
        if (layout.getStatus().isHidden()) {
            type = -1;
        } else {
            String name = layout.getName();

            if (name.equalsIgnoreCase("Greeting")) {
                type = 2;
            }
            if (name.equalsIgnoreCase("Expressorders")) {
                type = 126;
            }
            if (name.equalsIgnoreCase("firstTopItem")) {
                type = 1;
            }

            if (name.equalsIgnoreCase("Nearest_branch")) {
                type = 3;
            }

            if (name.equalsIgnoreCase("Guest_user")) {
                type = 4;
            }

            if (name.equalsIgnoreCase("Unauth_user")) {
                type = 5;
            }

            if (name.equalsIgnoreCase("Weather")) {
                type = 6;
            }

            if (name.equalsIgnoreCase("Tools")) {
                type = 7;
            }
            if (name.equalsIgnoreCase("daily_giveaway")) {
                type = 140;
            }
            if (name.equalsIgnoreCase("Warranty_Entitlement")) {
                type = 114;
            }

            // Without claims enabled, a Warranty_Claims item keeps -1 and falls back to the
            // default cell, the same as an unknown name.
            if (name.equalsIgnoreCase("Warranty_Claims") && ServiceLocator.get(ClaimRepository.class).isClaimsEnabled()) {
                type = 115;
            }

            if (name.equalsIgnoreCase("Warranty_Manufacturer")) {
                type = 102;
            }

            if (name.equalsIgnoreCase("Parts_Search")) {
                type = 106;
            }

            if (name.equalsIgnoreCase("Product_Search")) {
                type = 103;
            }

            if (name.equalsIgnoreCase("Navigation")) {
                type = 9;
            }

            if (name.equalsIgnoreCase("Media")) {
                type = 10;
            }
            if (name.equalsIgnoreCase("RetryConnection")) {
                type = 8;
            }

            // Type 99 has no cell of its own. It exists so that onBindViewHolder can run
            // applyModuleSettings for this item.
            if (name.equalsIgnoreCase("config")) {
                type = 99;
            }
            if (name.equalsIgnoreCase("startclaim")) {
                type = 118;
            }
            if (name.equalsIgnoreCase("viewclaim")) {
                type = 119;
            }
            if (name.equalsIgnoreCase("importclaim")) {
                type = 120;
            }
            if (name.equalsIgnoreCase("claimsettings")) {
                type = 121;
            }
            if (name.equalsIgnoreCase("stocking_lists")) {
                type = 100;
            }
            if (name.equalsIgnoreCase("dg_register_card")) {
                type = 154;
            }
            if (name.equalsIgnoreCase("dg_sponsor_card")) {
                type = 155;
            }
            if (name.equalsIgnoreCase("dg_feature_card")) {
                type = 156;
            }
            if (name.equalsIgnoreCase("dg_winners_card")) {
                type = 158;
            }
            if (name.equalsIgnoreCase("dg_coming_soon_card")) {
                type = 157;
            }
            if (name.equalsIgnoreCase("dg_leaderboard_card")) {
                type = 159;
            }
            if (name.equalsIgnoreCase("dg_toaster_card")) {
                type = 160;
            }
            if (name.equalsIgnoreCase("dg_invite_card")) {
                type = 161;
            }
            if (name.equalsIgnoreCase("dg_prize_card")) {
                type = 162;
            }
            if (name.equalsIgnoreCase("dg_statistics_card")) {
                type = 163;
            }
            if (name.equalsIgnoreCase("dalratro")) {
                type = 168;
            }
            if (name.equalsIgnoreCase("qrpay")) {
                type = 169;
            }
            if (name.equalsIgnoreCase("qrscan")) {
                type = 170;
            }
            if (name.equalsIgnoreCase("claims_dashboard")) {
                type = 171;
            }
            if (name.equalsIgnoreCase("callout")) {
                type = 172;
            }
            if (name.equalsIgnoreCase("raldalix_dashboard")) {
                type = 173;
            }
        }
        return type;
    }

    // Adds the header row at the top of the list.
    public void insertTopItem() {
        // Only the name is set, and that name alone gives type 1. Calling this a second time adds
        // a second header row, because nothing here checks for an existing one.
        GenericLayoutData data = new GenericLayoutData();
        data.setName("firstTopItem");
        layout.getItems().add(0, data);
    }

    /**
     * Rebinds only the first item whose name matches without case, found through indexOfLayout. It
     * does nothing when no item has that name.
     */
    public void refreshItem(String name){
        int index = indexOfLayout(name);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void replaceLayout(SuccessGenericLayout layout) {
        // The incoming items are copied before the clear. This keeps the method working when the
        // argument is this.layout itself, since clearing first would also empty the source list.
        List<GenericLayoutData> items = new ArrayList<>(layout.getItems());
        this.layout.getItems().clear();
        // The header row is left out; the caller inserts it again after replacing.
        for (GenericLayoutData item : items) {
            // Dropping every "firstTopItem" entry keeps a header in the old list, or one in the
            // new list, from appearing twice.
            if (!"firstTopItem".equalsIgnoreCase(item.getName())) {
                this.layout.getItems().add(item);
            }
        }
        // A full refresh is used because every position and view type may have moved.
        notifyDataSetChanged();
    }
   /**
    * Returns the index of the first item whose layout name and module title both match, ignoring
    * case, or -1 if none does. Type 126 uses it to find the "navigation" item titled "Order
    * History".
    */
   private int indexOfModule(String lyoutName, String moduleName){
        int index = -1;
       for (GenericLayoutData data : layout.getItems()) {
           if(data.getName().equalsIgnoreCase(lyoutName) && data.getModuleData().title.equalsIgnoreCase(moduleName)){
                index = layout.getItems().indexOf(data);
                break;
           }
       }
        return index;
    }
   /**
    * Returns the index of the first item with this name, ignoring case, or -1. Used by refreshItem
    * and by the dalratro cell.
    */
   private int indexOfLayout(String lyoutName){
        int index = -1;
       for (GenericLayoutData data : layout.getItems()) {
           if(data.getName().equalsIgnoreCase(lyoutName) ){
                index = layout.getItems().indexOf(data);
                break;
           }
       }
        return index;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot, not an item. After replaceLayout the same id
        // can refer to a different item.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getViewType(holder);

        // The cast in each case relies on onCreateViewHolder having made the matching holder class
        // for that type. Types such as -1, 1, 2 and 8 need no bind step.
        switch (viewType) {

            case -1:
                break;
            case 1:
                break;
            case 2:
                break;

            case 3:
                BranchTabsViewHolder branchTabsViewHolder = (BranchTabsViewHolder) holder;
                // subscribe() runs on every bind, including when a recycled holder is bound again.
                branchTabsViewHolder.subscribe();
                break;
            case 4:
                break;
            case 5:

                break;
            case 6:
                break;

            case 7:
                ToolsGridHolder holder7 = (ToolsGridHolder) holder;
                holder7.bindItems();
                break;

            case 8:
                break;
            case 9:
                MenuCardViewHolder holderMain = (MenuCardViewHolder) holder;
                holderMain.bindMenu();
                break;
            case 10:
                MenuCardViewHolder media = (MenuCardViewHolder) holder;
                media.bindMenu();
                break;
            // The config settings are written again each time this row binds, so an item that
            // binds again applies its values again.
            case 99:
                GenericModuleData data = layout.getItems().get(position).getModuleData();
                applyModuleSettings(data);
                break;
            case 114:

                break;
            case 115:

                break;
            case 100:
                StockListViewHolder stockListViewHolder = (StockListViewHolder) holder;
                stockListViewHolder.loadStockList();
                break;
            case 154:
                // Each dg_* card holder gets the module data of its own position. Cards 159
                // (leaderboard) and 161 (invite) are bound without module data.
                ImageModuleHolder imageModuleHolder = (ImageModuleHolder) holder;
                imageModuleHolder.bind(layout.getItems().get(position).getModuleData());
                break;
            case 155:
                GiveawayModuleHolder giveawayModuleHolder = (GiveawayModuleHolder) holder;
                giveawayModuleHolder.bind(layout.getItems().get(position).getModuleData());
                break;
            case 156:
                GiveawayBonusViewHolder giveawayBonusViewHolder = (GiveawayBonusViewHolder) holder;
                giveawayBonusViewHolder.bind(layout.getItems().get(position).getModuleData());
                break;

            case 157:
                HomeLandingViewHolder homeLandingViewHolder = (HomeLandingViewHolder) holder;
                homeLandingViewHolder.bind(layout.getItems().get(position).getModuleData());
                break;
            case 158:
                PastWinnersViewHolder winnersViewHolder = (PastWinnersViewHolder) holder;
                winnersViewHolder.bind(layout.getItems().get(position).getModuleData());
                break;
            case 159:
                LeaderBoardViewHolder leaderBoardViewHolder = (LeaderBoardViewHolder) holder;
                leaderBoardViewHolder.bind();
                break;
            case 160:
                MessageHolder toasterHolder = (MessageHolder) holder;
                toasterHolder.showMessage(layout.getItems().get(position).getModuleData().toasterMessage);
                break;

            case 161:
                break;
            case 162:
                GenericModuleHolder genericModuleHolder = (GenericModuleHolder) holder;
                genericModuleHolder.bind(layout.getItems().get(position).getModuleData());
                break;
            case 163:
                TextModuleHolder textModuleHolder = (TextModuleHolder) holder;
                textModuleHolder.bind(layout.getItems().get(position).getModuleData());
                break;


            case 168:
                ((Refreshable)holder).refresh();
                break;
            case 126:
                ((OrderHistoryCardHolder)holder).loadOrders();
                break;

            case 118:

                break;

            case 119:
                ClaimsViewHolder claimsViewHolder = (ClaimsViewHolder) holder;
                claimsViewHolder.loadClaims();
                break;
            case 121:
                // Bind checks the claims-hidden flag again because it can change while the cell
                // stays on screen. INVISIBLE keeps the indicator's space, so the layout does not
                // shift.
                ClaimRepository repository = ServiceLocator.get(ClaimRepository.class);
                boolean isClaimsHidden = repository.isClaimsHidden();
                View userNameCell3 = ((IconTextViewHolder) holder).itemView.findViewById(ViewIds.claimSettingsIndicator);
                userNameCell3.setVisibility(isClaimsHidden ? View.INVISIBLE : View.VISIBLE);
                break;

            case 171:
                ClaimsDashboardHolder claimsDashboardHolder = (ClaimsDashboardHolder) holder;
                claimsDashboardHolder.bind(layout.getItems().get(position).getModuleData());
                break;

            case 172:
                CalloutViewHolder calloutViewHolder = (CalloutViewHolder) holder;
                calloutViewHolder.bind(layout.getItems().get(position).getModuleData());
                break;

            case 173:
                WingmanDashboardHolder raldalixDashboardHolder = (WingmanDashboardHolder) holder;
                // Unlike the other cards, this holder also receives the whole shared layout
                // object.
                raldalixDashboardHolder.bind(layout.getItems().get(position).getModuleData(), layout);
                break;

            default:
                break;
        }


    }

    /**
     * Starts the scan intent from the lazily resolved factory. The clicked view is not read. This
     * is the click action of the qrscan cell (170).
     */
    private void onCardClick(View v) {
        Intent i = mapIntentFactory.getValue().getScanIntent();
        activity.startActivity(i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every inflate call passes attachToRoot false, because RecyclerView attaches the returned
        // view itself. Types without a case here (-1, 6, 99, 103) fall through to the default
        // toaster cell.
        RecyclerView.ViewHolder holder;
        View v;
        // The inflater comes from the activity, so cells are inflated with the activity's context.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        switch (viewType) {
            case 3:
                v = inflater.inflate(LayoutIds.nearestBranchCell, parent, false);
                holder = new BranchTabsViewHolder(v, activity);
                break;
            case 1:
                v = inflater.inflate(LayoutIds.topItemCell, parent, false);
                holder = new LayoutHolder(v);
                // The view is emitted each time a header holder is created, so a header recreated
                // after recycling is emitted again.
                viewSubject.onNext(v);
                break;

            case 2:
                v = inflater.inflate(LayoutIds.greetingCell, parent, false);
                holder = new CustomerCardViewHolder(v, activity);
                break;
            case 4:
                v = inflater.inflate(LayoutIds.guestUserCell, parent, false);
                holder = new GuestUserViewHolder(v, activity);
                break;
            case 5:
                v = inflater.inflate(LayoutIds.unauthUserCell, parent, false);
                holder = new ButtonViewHolder(v, activity);
                break;

            case 7:
                v = inflater.inflate(LayoutIds.toolsCell, parent, false);
                holder = new ToolsGridHolder(v, activity);
                break;
            case 8:
                v = inflater.inflate(LayoutIds.retryConnectionCell, parent, false);
                holder = new PromptViewHolder(v, activity, callback);
                break;
            case 9:
                v = inflater.inflate(LayoutIds.navigationCell, parent, false);
                // The holder receives its type number and this adapter as the GenericModuleApi, so
                // it can read module data by position through getModule.
                MenuCardViewHolder holderMain = new MenuCardViewHolder(9, v, activity, this);
                holder = holderMain;

                break;
            case 10:
                v = inflater.inflate(LayoutIds.mediaCell, parent, false);
                MenuCardViewHolder holder9 = new MenuCardViewHolder(10, v, activity, this);
                holder = holder9;
                break;
            case 126:
                GenericModuleData data = null;
                // Uses the module data of the first "navigation" item titled "Order History". If
                // there is none, data stays null and is passed on as null.
                int index = indexOfModule("navigation", "Order History");
                if (index != -1) {
                    data = layout.getItems().get(index).getModuleData();
                }
                v = inflater.inflate(LayoutIds.expressOrdersCell, parent, false);
                holder = new OrderHistoryCardHolder(v, activity, data, callbacks);
                break;

            case 102:
                // Clicking shows a short Toast with fixed text. The icon argument of 0 passes no
                // drawable resource.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(activity, "POLICIES_SEARCH", Toast.LENGTH_SHORT).show();
                    }
                };
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new IconTextViewHolder(v, activity, 0, activity.getResources().getString(StringIds.manufacturerSearchTitle), activity.getResources().getString(StringIds.manufacturerSearchSubtitle), onClickListener);

                break;
            case 106:
                View.OnClickListener searchListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.searchIntent(activity);
                        // The "searchModeKey" extra tells the search screen to open in "searchBom"
                        // mode.
                        intent.putExtra("searchModeKey", "searchBom");
                        activity.startActivity(intent);
                    }
                };
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new IconTextViewHolder(v, activity, DrawableIds.icPartsSearch, activity.getResources().getString(StringIds.partsSearchTitle), activity.getResources().getString(StringIds.partsSearchSubtitle), searchListener);

                break;
            case 114:
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                // This form of the holder's constructor also takes a description and a stacked
                // label and text, all read from string resources.
                holder = new IconTextViewHolder(v, activity, DrawableIds.icEntitlement,  activity.getResources().getString(StringIds.entitlementTitle), activity.getResources().getString(StringIds.entitlementSubtitle), activity.getResources().getString(StringIds.entitlementDescription), activity.getResources().getString(StringIds.entitlementStackedLabel),  activity.getResources().getString(StringIds.entitlementStackedText),   new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.getEntitlementIntent(activity);
                        intent.putExtra("currentFragment", "entitlementSearch");
                        activity.startActivity(intent);
                    }
                });

                break;
            case 115:
                View.OnClickListener c = new View.OnClickListener() {
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.claimsPageIntent(activity);
                        Bundle bundle = new Bundle();
                        // The landing type goes inside a nested Bundle stored under "bundleKey",
                        // not as a top-level extra.
                        bundle.putSerializable("landingTypeKey", LandingType.CLAIMS);
                        intent.putExtra("bundleKey", bundle);
                        activity.startActivity(intent);
                    }
                };
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new IconTextViewHolder(v, activity, DrawableIds.icWarrantyClaims, activity.getResources().getString(StringIds.warrantyClaimsTitle), activity.getResources().getString(StringIds.warrantyClaimsSubtitle), c);

                break;

            case 118:
                View.OnClickListener startClaimListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.claimsFragmentIntent(activity);
                        intent.putExtra("currentFragment", "claimsTabForms");
                        // Request code 100 is also used by the claim settings cell (121), so the
                        // activity's onActivityResult cannot tell these two apart by request code.
                        activity.startActivityForResult(intent, 100);
                    }
                };
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new IconTextViewHolder(v, activity, DrawableIds.icStartClaim, activity.getResources().getString(StringIds.startClaimTitle), activity.getResources().getString(StringIds.startClaimSubtitle), startClaimListener);
                break;

            case 119:
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new ClaimsViewHolder(v, activity, ViewIds.viewClaimsContainer, DrawableIds.icViewClaim, activity.getResources().getString(StringIds.viewClaimTitle));
                // Marked non-recyclable, so RecyclerView does not return this holder to the pool
                // for use at another position.
                holder.setIsRecyclable(false);
                break;

            case 120:
                View.OnClickListener importClaimListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.claimsFragmentIntent(activity);
                        intent.putExtra("currentFragment", "claimsRetrievalCode");
                        activity.startActivity(intent);
                    }
                };
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = new IconTextViewHolder(v, activity, DrawableIds.icImportClaim, activity.getResources().getString(StringIds.importClaimTitle), activity.getResources().getString(StringIds.importClaimSubtitle), importClaimListener);
                break;

            case 121:
                View.OnClickListener claimSettingsListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                        Intent intent = appNavigator.claimsFragmentIntent(activity);
                        intent.putExtra("currentFragment", "claimsSetting");
                        activity.startActivityForResult(intent, 100);
                    }
                };
                v = inflater.inflate(LayoutIds.claimSettingsCell, parent, false);
                ((ImageView) v.findViewById(ViewIds.claimSettingsIndicator)).setVisibility(!ServiceLocator.get(ClaimRepository.class).isClaimsHidden() ? View.VISIBLE : View.INVISIBLE);
                holder = new IconTextViewHolder(v, activity, DrawableIds.icClaimSettings, activity.getResources().getString(StringIds.claimSettingsTitle), activity.getResources().getString(StringIds.claimSettingsSubtitle), claimSettingsListener);
                // Also kept out of the recycle pool, like the view-claims cell.
                holder.setIsRecyclable(false);
                break;

            case 100:
                v = inflater.inflate(LayoutIds.stockingListsCell, parent, false);
                holder = new StockListViewHolder(v, activity);
                break;

            case 140:
                v = inflater.inflate(LayoutIds.dailyGiveawayCell, parent, false);
                holder = new DailyGiveawayViewHolder(v, activity);
                break;
            case 154:
                v = inflater.inflate(LayoutIds.registerCard, parent, false);
                holder = new ImageModuleHolder(v, activity);
                break;
            case 155:
                v = inflater.inflate(LayoutIds.sponsorCard, parent, false);
                holder = new GiveawayModuleHolder(v, activity);
                break;
            case 156:
                v = inflater.inflate(LayoutIds.featureCard, parent, false);
                holder = new GiveawayBonusViewHolder(v, activity);
                break;
            case 158:
                v = inflater.inflate(LayoutIds.winnersCard, parent, false);
                holder = new PastWinnersViewHolder(v, activity, parentView);
                break;
            case 159:
                int layoutId = LayoutIds.leaderboardCard;
                AppNavigator appNavigator = ServiceLocator.get(AppNavigator.class);
                // On the daily giveaway page the leaderboard uses the compact layout. Everywhere
                // else it uses the full one.
                if (appNavigator.isDailyGiveawayPage(activity)) {
                    layoutId = LayoutIds.leaderboardCardCompact;
                }

                v = inflater.inflate(layoutId, parent, false);
                holder = new LeaderBoardViewHolder(v, activity);
                break;
            case 160:
                v = inflater.inflate(LayoutIds.toasterCard, parent, false);
                holder = new MessageHolder(v);
                break;
            case 157:
                v = inflater.inflate(LayoutIds.comingSoonCard, parent, false);
                holder = new HomeLandingViewHolder(v, activity);
                break;
            case 161:
                v = inflater.inflate(LayoutIds.inviteCard, parent, false);
                holder = new LinkModuleHolder(v, activity);
                break;

            case 162:
                v = inflater.inflate(LayoutIds.prizeCard, parent, false);
                holder = new GenericModuleHolder(v, activity);
                break;

            case 163:
                v = inflater.inflate(LayoutIds.statisticsCard, parent, false);
                holder = new TextModuleHolder(v, activity);
                break;
            case 168:
                GenericModuleData config = null;
                // Takes the module data of the first "dalratro" item. That is normally the item
                // being created, since only that name maps to 168.
                int i = indexOfLayout("dalratro");
                if(i != -1){
                    config = layout.getItems().get(i).getModuleData();
                }
                v = inflater.inflate(LayoutIds.dalratroCell, parent, false);
                // This case and cases 171, 172 and 173 cast activity to LandingPageActivity, so
                // these types need the adapter to be built with that activity.
                holder = ServiceLocator.get(AppNavigator.class).createViewHolder(v, (LandingPageActivity)activity, activity, config);
                break;

            case 169:
                v = inflater.inflate(LayoutIds.navigationCell, parent, false);
                // The pay holder uses the navigation cell layout and receives this adapter.
                holder = mapIntentFactory.getValue().createPayHolder(v, this);
                break;

            case 170:
                // The lambda sends clicks to onCardClick, which opens the scan intent.
                View.OnClickListener qrScanAction = v1 -> onCardClick(v1);
                v = inflater.inflate(LayoutIds.iconTextCell, parent, false);
                holder = mapIntentFactory.getValue().createScanHolder(v, qrScanAction);
                break;

            case 171:
                ClaimsDashboardFactory factory = ServiceLocator.get(ClaimsDashboardFactory.class);
                // This factory, and the ones for 172 and 173, inflate their own views from the
                // inflater and parent, so no view is inflated here.
                holder = factory.createHolder(inflater, parent, (LandingPageActivity)activity, activity);
                break;

            case 172:
                CalloutViewHolder calloutViewHolder = CalloutViewHolder.create(activity, (LandingPageActivity)activity, inflater, parent);
                holder = calloutViewHolder;
                break;

            case 173:
                WingmanNavigator raldalixNavigator = ServiceLocator.get(WingmanNavigator.class);
                holder = raldalixNavigator.createHolder(inflater, parent, (LandingPageActivity) activity, activity);
                break;

            default:

                // This fallback makes sure every type, including hidden (-1) and unmapped ones,
                // gets a holder. Bind then does nothing for these types, except 99, which applies
                // the module settings.
                v = inflater.inflate(LayoutIds.toasterCard, parent, false);
                holder = new MessageHolder(v);

                break;
        }

        return holder;
    }

    /**
     * deepLinkUrl and termsAccepted are always overwritten, even with null. The Boolean fields
     * change only when they are non-null, so a missing value keeps the earlier setting. For
     * example, a null sendAnalytics leaves AppSettings.sendAnalytics as it was, while false sets
     * it to false.
     */
    private void applyModuleSettings(GenericModuleData data) {
        AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
        AppSettings.deepLinkUrl = data.deepLinkUrl;
        AppSettings.termsAccepted = data.termsAccepted;
        // The punchout flag, camNum and avayaAgent are saved together on each call, whatever their
        // values.
        prefs.saveModuleConfig(activity, data.showPunchout, data.camNum, data.avayaAgent);
        MessageAlert message = data.alertMessage;
        // A null alert leaves any alert message saved earlier in place.
        if (message != null) {
            prefs.saveAlertMessage(activity, message);
        }
        Boolean analyticsEnabled = data.sendAnalytics;
        if (analyticsEnabled != null) {
            AppSettings.sendAnalytics = analyticsEnabled;
        }
        Boolean testModeField = data.testMode;
        if (testModeField != null) {
            AppSettings.testMode = testModeField;
        }
        String token = data.pushToken;
        // A null or empty token leaves the stored pushToken unchanged.
        if (token != null && !token.equals("")) {
            AppSettings.pushToken = data.pushToken;
        }
        Boolean onboarding = data.showOnboarding;
        if (onboarding != null) {
            AppSettings.showOnboarding = onboarding;
        }
    }
}
