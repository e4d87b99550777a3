/*
 * The bind methods pick the account in use with currentAccount, format it with label and pass the
 * text to show, which hides a view whose text is null or empty. Both selector entry points share
 * selectAccount: it opens a single-choice dialog over the customer's accounts and, on a pick,
 * stores that account in the RelayState session and in the preferences. It then runs the caller's
 * rebind, which rereads the customer info from the session so its two views show the pick just
 * saved. Every member is static and nothing is kept between calls.
 */
package app.contractor.web;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.locator.ServiceLocator;
import app.repository.RelayState;
import com.es.CEdev.R;
import com.selveno.domain.models.userInfo.Account;
import com.selveno.domain.models.userInfo.AccountRegion;
import com.selveno.domain.models.userInfo.CustomerInfoData;
import dialogs.AlertDialogBuilder;
import preferences.AppPreferences;

/**
 * Shows the signed-in customer's account in the drawer header and the customer card, and lets
 * the user switch between the customer's accounts.
 */
public final class AccountBinder {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AccountBinder() {
    }

    /** The account in use, for example "Acct: 12345 - Ship: 001"; hidden without an account. */
    public static void bindAccountName(TextView view, CustomerInfoData info, Context context) {
        Account account = currentAccount(info);
        show(view, account == null ? null : label(account));
    }

    /** Where the account ships and its market, for example "Ship to 001 · WEST"; hidden when unknown. */
    public static void bindAccountDetail(TextView view, CustomerInfoData info, Context context) {
        if (info == null) {
            show(view, null);
            return;
        }
        StringBuilder detail = new StringBuilder();
        Account account = currentAccount(info);
        // The account's own ship-to wins; the customer's ship-to is used when there is no account
        // or its ship-to is blank.
        String shipTo = account != null && account.shipTo != null && !account.shipTo.isEmpty() ? account.shipTo : info.shipTo;
        if (shipTo != null && !shipTo.isEmpty()) {
            detail.append("Ship to ").append(shipTo);
        }
        // A region stored in the preferences takes precedence; the first of the customer's regions
        // is used only when none is stored. For example, ship-to "001" with no stored region and
        // regions [WEST] gives "Ship to 001 · WEST".
        AccountRegion region = ServiceLocator.get(AppPreferences.class).getCurrentAccountRegion(context);
        if (region == null && info.regions != null && !info.regions.isEmpty()) {
            region = info.regions.get(0);
        }
        if (region != null && region.marketCode != null && !region.marketCode.isEmpty()) {
            // The separator goes in only after a ship-to, so a blank ship-to gives just "WEST".
            if (detail.length() > 0) {
                detail.append(" \u00b7 ");
            }
            detail.append(region.marketCode);
        }
        show(view, detail.length() == 0 ? null : detail.toString());
    }

    /** The web-shop account of an e-commerce customer; hidden for others. */
    public static void bindECommerce(TextView view, CustomerInfoData info, Context context) {
        Account account = currentAccount(info);
        // A null flag counts as false, so customers without the flag see nothing.
        boolean ecommerce = info != null && Boolean.TRUE.equals(info.hasEcommerceAccount);
        show(view, ecommerce && account != null ? label(account) : null);
    }

    /**
     * Lets the user pick another of the customer's accounts; the pick becomes the account in use
     * and the two views show it.
     */
    public static void showAccountSelector(Activity activity, RelayState session, TextView detailView, TextView accountView) {
        selectAccount(activity, session, () -> {
            CustomerInfoData info = session.getCustomerInfo();
            bindAccountName(accountView, info, activity);
            bindAccountDetail(detailView, info, activity);
        });
    }

    /** Same choice from the drawer; the account name and the e-commerce row show the pick. */
    public static void toggleAccount(Activity activity, RelayState session, TextView nameView, TextView ecommerceView) {
        selectAccount(activity, session, () -> {
            CustomerInfoData info = session.getCustomerInfo();
            bindAccountName(nameView, info, activity);
            bindECommerce(ecommerceView, info, activity);
        });
    }

    private static void selectAccount(Activity activity, RelayState session, Runnable rebind) {
        final CustomerInfoData info = session.getCustomerInfo();
        // With no accounts to choose from, no dialog opens and rebind never runs.
        if (info == null || info.accounts == null || info.accounts.isEmpty()) {
            return;
        }
        // The click handler indexes into this same list, so each picked index matches the label
        // built from it below.
        final List<Account> accounts = new ArrayList<>(info.accounts);
        CharSequence[] labels = new CharSequence[accounts.size()];
        Account current = currentAccount(info);
        // Stays -1 when the account in use matches none of the listed accounts, so no row starts
        // checked.
        int checked = -1;
        for (int i = 0; i < accounts.size(); i++) {
            labels[i] = label(accounts.get(i));
            // A later match overwrites an earlier one, so with duplicates the last matching row is
            // checked.
            if (current != null && sameAccount(current, accounts.get(i))) {
                checked = i;
            }
        }
        new AlertDialogBuilder(activity, AlertDialogBuilder.defaultBehavior())
                .title(R.string.select_account_title, null)
                .negativeButton(R.string.cancel, null, null)
                .singleChoiceItems(labels, checked, (dialog, index) -> {
                    Account picked = accounts.get(index);
                    // The shared info object is changed in place and written to the session before
                    // rebind runs, because rebind reads the session.
                    info.account = picked;
                    session.setCustomerInfo(info);
                    AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
                    preferences.saveCustomerInfo(activity, info);
                    try {
                        // Only numeric numbers are stored as the account number: "12345" is saved
                        // as 12345, while "A-12" makes parseInt throw and is skipped.
                        preferences.setCustomerAccountNumber(activity, Integer.parseInt(numberOf(picked)));
                    } catch (NumberFormatException notNumeric) {
                        // Account numbers that are not numeric are kept in the customer info only.
                    }
                    rebind.run();
                })
                .show();
    }

    private static Account currentAccount(CustomerInfoData info) {
        if (info == null) {
            return null;
        }
        if (info.account != null) {
            return info.account;
        }
        if (info.primaryAccount != null) {
            return info.primaryAccount;
        }
        // The order is the selected account, then the primary account, then the first listed
        // account, else null.
        return (info.accounts != null && !info.accounts.isEmpty()) ? info.accounts.get(0) : null;
    }

    private static String numberOf(Account account) {
        if (account.number != null && !account.number.isEmpty()) {
            return account.number;
        }
        return account.accountNumber == null ? "" : account.accountNumber;
    }

    private static boolean sameAccount(Account a, Account b) {
        // Ids decide when both accounts have one; otherwise the numbers from numberOf are
        // compared.
        if (a.id != null && b.id != null) {
            return a.id.equals(b.id);
        }
        return numberOf(a).equals(numberOf(b));
    }

    private static String label(Account account) {
        // For example, number "12345" with ship-to "001" gives "Acct: 12345 - Ship: 001"; without
        // a ship-to it gives "Acct: 12345".
        String label = "Acct: " + numberOf(account);
        if (account.shipTo != null && !account.shipTo.isEmpty()) {
            label += " - Ship: " + account.shipTo;
        }
        return label;
    }

    private static void show(TextView view, String text) {
        // A null view is ignored, so binding a view that is absent does nothing.
        if (view == null) {
            return;
        }
        if (text == null || text.isEmpty()) {
            // GONE also frees the view's space in the layout, so empty rows leave no gap.
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
