package com.selveno.domain.models.userInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about the signed-in customer: ids, ship-to, the current, primary and secondary
 * account, all accounts and regions, and flags for account numbers, e-commerce and branch staff.
 * Stored as JSON in the preferences.
 */
public class CustomerInfoData {

    @SerializedName("customer_id")
    public String customerId;

    @SerializedName("quote_id")
    public String quoteId;

    @SerializedName("ship_to")
    public String shipTo;

    public Account account;

    @SerializedName("primary_account")
    public Account primaryAccount;

    @SerializedName("secondary_account")
    public Account secondaryAccount;

    public List<Account> accounts = new ArrayList<>();

    @SerializedName("account_regions")
    public List<AccountRegion> accountRegions = new ArrayList<>();

    public List<AccountRegion> regions = new ArrayList<>();

    @SerializedName("account_number_enabled")
    public boolean accountNumberEnabled;

    @SerializedName("has_ecommerce_account")
    public Boolean hasEcommerceAccount;

    @SerializedName("has_branch_email")
    public Boolean hasBranchEmail;

    /** Whether the customer completed the account registration; null when not told. */
    @SerializedName("registered")
    public Boolean registered;

    @SerializedName("email")
    public String email;

    /** Whether the claim settings screen offers to remember the Service Bench credentials. */
    @SerializedName("show_remember_prompt")
    public boolean showRememberPrompt;

    /** The customer's choice to remember the Service Bench credentials on this device. */
    @SerializedName("remember_me")
    public boolean rememberMe;

    /**
     * Whether tapping the customer card first asks the customer to link a customer account (the
     * "Customer account needed" prompt) before the account screen opens.
     */
    public boolean requiresPrompt;

    /** The customer's role in the company; null when none is assigned. */
    @SerializedName("role")
    public Role role;

    /** A customer role, such as the one the dockside check-in allows. */
    public static class Role {

        @SerializedName("name")
        public String name;
    }
}
