package claimtabs;

import model.TabId;

/**
 * Ids the customer and repair tabs tag their status with; they are the claim form's tab ids.
 */
public final class ClaimTab {

    public static final TabId CUSTOMER = TabId.CUSTOMER;

    public static final TabId REPAIR = TabId.REPAIR;

    private ClaimTab() {
    }
}
