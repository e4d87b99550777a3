package enums;

import model.TabId;

/**
 * Id the general tab tags its status with; it is the claim form's tab id.
 */
public final class ClaimSection {

    public static final TabId GENERAL = TabId.GENERAL;

    private ClaimSection() {
    }
}
