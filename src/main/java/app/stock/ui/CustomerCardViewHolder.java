/*
 * Renders the customer header card from the shared RelayState session: display name, initials
 * avatar, account name and detail, an expand hint, and an optional promo banner. refresh picks one
 * of four layouts (validated customer, e-commerce accounts, hidden details, logged out), and the
 * click targets change with it. Three subscriptions keep the card current: the navigation relay,
 * the selected-branch subject and the account update relay. They open in the constructor, close
 * when the view detaches, and reopen with a full re-render when it attaches again; a null
 * navigation subscription marks the detached state.
 */
package app.stock.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.repository.RelayState;

import app.contractor.ContractorAssistController;
import app.contractor.web.AccountBinder;
import app.contractor.web.AccountLoginNavigator;
import app.contractor.web.AppUtils;
import app.contractor.web.DialogHelper;
import app.contractor.web.FontLoader;
import app.contractor.web.NavigationHelper;

import app.locator.ServiceLocator;
import callbacks.ActionCallback;
import model.AccountType;

import com.selveno.domain.models.userInfo.CustomerInfoData;

import app.usecase.ValidationStateSource;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public class CustomerCardViewHolder extends RecyclerView.ViewHolder {

  private FrameLayout infoContainer;
  private FrameLayout actionContainer;
  private TextView nameText;
  private TextView accountText;
  private TextView detailText;
  private TextView avatarText;
  private TextView emptyText;
  private TextView subtitleText;
  private TextView expandText;
  /**
   * Shared session state taken from ServiceLocator; every render reads from it.
   */
  private RelayState session;
  private CustomerInfoData customerInfo;
  private Activity activity;
  /**
   * Null only after a detach, which is how the attach listener knows it has to subscribe again.
   */
  private rx.Subscription subscription;
  private rx.Subscription branchSubscription;
  private rx.Subscription accountSubscription;
  private Typeface boldTypeface;
  private Typeface regularTypeface;
  /**
   * Opens the account selector and hands it the detail and account views to update.
   */
  private View.OnClickListener accountClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      AccountBinder.showAccountSelector(activity, session, detailText, accountText);
    }
  };

  /**
   * Opens the login page so that another account can be added.
   */
  private View.OnClickListener addAccountClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      new AccountLoginNavigator().openLoginPage(activity);
    }
  };

  /**
   * The first tap, when customer info requires a prompt that has not been shown, marks it shown
   * and then opens a dialog whose confirm runs onFallback. Because the flag is set before the
   * dialog opens, later taps go straight to navigation.
   */
  private View.OnClickListener fallbackClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (session.getCustomerInfo() != null && session.getCustomerInfo().requiresPrompt && !session.wasPromptShown()) {
        session.setPromptShown();
        DialogHelper.showDialog(activity, StringIds.accountPromptTitle, StringIds.accountPromptMessage, onFallback);
      } else {
        NavigationHelper.openAccountOrPrompt(activity);
      }
    }
  };

  @NonNull
  private Function0<Unit> onFallback = new Function0<Unit>() {
    @Override
    public Unit invoke() {
      NavigationHelper.openAccountOrPrompt(activity);
      return null;
    }
  };

  /**
   * Posts the work through runOnUiThread so the view updates run on the UI thread whatever thread
   * the relay emits on. The banner is hidden first and bindPromoBanner shows it again only if the
   * session still wants it.
   */
  private ActionCallback<Object> dataListener = new ActionCallback<Object>() {
    @Override public void call(Object o) {
      activity.runOnUiThread(new Runnable() {
        @Override public void run() {
          itemView.findViewById(ViewIds.promoBanner).setVisibility(View.GONE);
          refresh();
          bindPromoBanner();
        }
      });
    }
  };

  public CustomerCardViewHolder(View itemView, Activity activity) {
    super(itemView);
    this.activity = activity;
    this.session = ServiceLocator.get(RelayState.class);
    this.boldTypeface = FontLoader.getBoldFontDefault(activity);
    this.regularTypeface = FontLoader.getRegularFont(activity);
    this.nameText = itemView.findViewById(ViewIds.customerName);
    nameText.setTypeface(boldTypeface);
    this.accountText = itemView.findViewById(ViewIds.accountName);
    accountText.setTypeface(boldTypeface);
    this.detailText = itemView.findViewById(ViewIds.accountDetail);
    this.avatarText = itemView.findViewById(ViewIds.avatar);
    this.avatarText.setTypeface(regularTypeface);
    this.infoContainer = itemView.findViewById(ViewIds.infoContainer);
    this.subtitleText = itemView.findViewById(ViewIds.subtitle);
    subtitleText.setTypeface(boldTypeface);
    this.actionContainer = itemView.findViewById(ViewIds.actionContainer);
    this.emptyText = itemView.findViewById(ViewIds.emptyText);
    emptyText.setTypeface(boldTypeface);
    this.expandText = itemView.findViewById(ViewIds.expandText);
    expandText.setTypeface(boldTypeface);

    // The first render happens right here in the constructor. Later renders come from
    // navigationRelay and from the card being attached again after a detach.
    subscription = session.getNavigationRelay().subscribe(dataListener);
    refresh();
    bindPromoBanner();
    // The payload is a String header; null or "" falls back to the session's display name, so an
    // empty header shows the display name.
    final ActionCallback<Object> branchListener = new ActionCallback<Object>() {
      @Override
      public void call(Object data) {
        final String header = (String) data;

        String nameText = header == null || header.equals("") ? session.getDisplayName() : header;
        CustomerCardViewHolder.this.nameText.setText(nameText);
      }
    };
    branchSubscription = ServiceLocator.get(ContractorAssistController.class).selectedBranchSubject.subscribe(branchListener);

    // Ignores the Boolean payload and rebinds the account name from the current session data.
    final ActionCallback<Boolean> accountListener = new ActionCallback<Boolean>() {
      @Override
      public void call(Boolean updated) {
        AccountBinder.bindAccountName(accountText, session.getCustomerInfo(), activity);
      }
    };
    accountSubscription = session.accountUpdateRelay.subscribe(accountListener);

    itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // Skips the first attach after construction, because the subscriptions are still open at
        // that point.
        if (subscription == null) {
          subscription = session.getNavigationRelay().subscribe(dataListener);
          branchSubscription = ServiceLocator.get(ContractorAssistController.class).selectedBranchSubject.subscribe(branchListener);
          accountSubscription = session.accountUpdateRelay.subscribe(accountListener);
          refresh();
          bindPromoBanner();
        }
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        // All three are cancelled together, but only the navigation subscription is nulled, since
        // it serves as the detached flag.
        if (subscription != null) {
          subscription.unsubscribe();
          branchSubscription.unsubscribe();
          accountSubscription.unsubscribe();
          subscription = null;
        }
      }
    });
  }

  /**
   * Needs non-null customer info; refresh calls this only when it exists. The expand hint and
   * account selector appear when there are several accounts, a single account with more than one
   * login, or more than one region. For example, one account with 2 logins selects the selector,
   * while one account, one login and one region gets the add-account listener instead.
   */
  private void showAccounts() {
    customerInfo = session.getCustomerInfo();
    emptyText.setVisibility(View.GONE);
    subtitleText.setVisibility(View.VISIBLE);
    detailText.setVisibility(View.VISIBLE);

    boolean hasMultipleAccounts = false;
    boolean hasMultipleLogins = false;
    boolean hasMultipleLocations = false;

    if (customerInfo.accounts != null) {
      hasMultipleAccounts = customerInfo.accounts.size() > 1;
    }

    if (customerInfo.accounts != null
        && customerInfo.accounts.size() == 1
        && customerInfo.accounts.get(0).logins.size() > 1) {

      hasMultipleLogins = true;
    }

    if (customerInfo.regions != null) {
      hasMultipleLocations = customerInfo.regions.size() > 1;
    }

    AccountBinder.bindAccountName(accountText, customerInfo, activity);

    AccountBinder.bindAccountDetail(detailText, customerInfo, activity);

    if (hasMultipleAccounts || hasMultipleLogins || hasMultipleLocations) {
      expandText.setVisibility(View.VISIBLE);
      actionContainer.setOnClickListener(accountClickListener);
    } else {
      expandText.setVisibility(View.GONE);
      actionContainer.setOnClickListener(addAccountClickListener);
    }
  }

  /**
   * Shows only the empty-state text and the placeholder avatar, and sends taps on both containers
   * to the fallback listener.
   */
  private void showLoggedOut() {
    avatarText.setBackground(ContextCompat.getDrawable(activity, DrawableIds.avatarPlaceholder));
    avatarText.setText(null);
    accountText.setVisibility(View.GONE);
    subtitleText.setVisibility(View.GONE);
    detailText.setVisibility(View.GONE);
    expandText.setVisibility(View.GONE);
    emptyText.setVisibility(View.VISIBLE);
    infoContainer.setOnClickListener(fallbackClickListener);
    actionContainer.setOnClickListener(fallbackClickListener);
  }

  /**
   * Hides every detail view and removes the action click; the avatar and the info click set
   * earlier in refresh stay as they are.
   */
  private void hideDetails() {
    detailText.setVisibility(View.GONE);
    expandText.setVisibility(View.GONE);
    emptyText.setVisibility(View.GONE);
    subtitleText.setVisibility(View.GONE);
    accountText.setVisibility(View.GONE);
    actionContainer.setOnClickListener(null);
  }

  /**
   * Replaces the initials that refresh set just before with the placeholder avatar. Both names are
   * bound, but the detail view stays hidden.
   */
  private void bindCustomer() {
    avatarText.setBackground(ContextCompat.getDrawable(activity, DrawableIds.avatarPlaceholder));
    avatarText.setText(null);
    customerInfo = session.getCustomerInfo();
    emptyText.setVisibility(View.GONE);
    subtitleText.setVisibility(View.GONE);
    detailText.setVisibility(View.GONE);
    actionContainer.setOnClickListener(null);
    expandText.setVisibility(View.GONE);
    AccountBinder.bindAccountName(accountText, customerInfo, activity);
    AccountBinder.bindAccountDetail(detailText, customerInfo, activity);
  }

  /**
   * Builds HTML for AppUtils.setHtmlText. Logged out, it returns the plain banner text; logged in,
   * it returns the logged-in text followed by the link text in bold, wrapped in a font tag
   * coloured with the highlight colour resource.
   */
  private String buildTitle() {
    String title = activity.getResources().getString(StringIds.bannerText);
    if (session.isLoggedIn()) {
      String loginNameToRemove = "<font color=\"" + activity.getResources().getString(StringIds.highlightColor) + "\">"
          + "<b>" + activity.getResources().getString(StringIds.bannerLinkText) + "</b>"
          + "</font> ";
      title = activity.getResources().getString(StringIds.bannerLoggedInText) + " " + loginNameToRemove;

    }
    return title;
  }

  private void bindInitials() {
    String firstName = session.getFirstName();
    String lastName = session.getLastName();
    // Initials are shown only when both names are non-empty: names starting with A and B give
    // "AB"; otherwise the placeholder is shown.
    if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {
      avatarText.setBackground(ContextCompat.getDrawable(activity, DrawableIds.avatarBackground));
      String initials = String.format("%s%s", firstName.charAt(0), lastName.charAt(0));
      avatarText.setText(initials);
    } else {
      avatarText.setBackground(ContextCompat.getDrawable(activity, DrawableIds.avatarPlaceholder));
    }
  }

  /**
   * Reads the session from ServiceLocator again and sets both click listeners anew on every call.
   * Closing saves setShowBanner(false) so later refreshes keep the banner hidden, and tapping the
   * banner navigates only for a logged-in user.
   */
  private void bindPromoBanner() {
    final RelayState session = ServiceLocator.get(RelayState.class);
    final LinearLayout bannerContainer = itemView.findViewById(ViewIds.promoBanner);
    if (session.shouldShowBanner()) {
      bannerContainer.setBackgroundColor(AppUtils.getColorCompat(activity, ColorIds.bannerBackground));
      bannerContainer.setVisibility(View.VISIBLE);

      final TextView titleText = itemView.findViewById(ViewIds.bannerTitle);
      titleText.setTypeface(boldTypeface);
      titleText.setTextColor(AppUtils.getColorCompat(activity, ColorIds.bannerForeground));

      final ImageView icon = itemView.findViewById(ViewIds.bannerIcon);
      icon.setImageResource(DrawableIds.bannerIcon);
      icon.setVisibility(View.VISIBLE);
      icon.setColorFilter(AppUtils.getColorCompat(activity, ColorIds.bannerForeground));

      final ImageButton closeButton = itemView.findViewById(ViewIds.bannerClose);
      closeButton.setVisibility(View.VISIBLE);
      closeButton.setColorFilter(AppUtils.getColorCompat(activity, ColorIds.bannerForeground));

      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          session.setShowBanner(false);
          bannerContainer.setVisibility(View.GONE);
        }
      });

      bannerContainer.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (session.isLoggedIn()) {
            NavigationHelper.openAccountOrPrompt(activity);
          }
        }
      });
      AppUtils.setHtmlText(titleText, buildTitle());
    } else {
      bannerContainer.setVisibility(View.GONE);
    }
  }

  /**
   * The display name is always reset first. Logged in and validated uses bindCustomer; E_COMMERCE
   * with customer info uses showAccounts; PROFILE or missing customer info uses hideDetails. Any
   * other cart session that has customer info runs none of these, so the detail views keep their
   * earlier state.
   */
  private void refresh() {
    nameText.setText(session.getDisplayName());

    boolean hasCustomer = ServiceLocator.get(RelayState.class).getCustomerInfo() != null;
    boolean isLoggedIn = ServiceLocator.get(RelayState.class).isLoggedIn();
    boolean validated = ServiceLocator.get(ValidationStateSource.class).value();

    if (isLoggedIn) {
      infoContainer.setOnClickListener(addAccountClickListener);
      bindInitials();

      if (validated) {
        bindCustomer();
      } else if (session.getCartSession() == AccountType.E_COMMERCE && hasCustomer) {
        showAccounts();
      } else if (session.getCartSession() == AccountType.PROFILE || !hasCustomer) {
        hideDetails();
      }
    } else {
      showLoggedOut();
    }
  }
}
