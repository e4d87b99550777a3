package auth;

import security.Credential;

/**
 * Service Bench credentials as stored on the device: the Service Bench id and user id, the
 * encrypted password, the claim confirmation email, the remember (CE distributor) flag and the
 * encrypted Service Bench token. Screens read the same values under their own field names, so each
 * value is exposed under each of those names.
 */
public class SavedCredentials {

    /** Service Bench id; also read as fieldOne. */
    public final String accountNumber;
    public final String fieldOne;

    /** Service Bench user id; also read as fieldTwo. */
    public final String companyName;
    public final String fieldTwo;

    /** Encrypted password, null once cleared. */
    public final Credential password;

    /** Claim confirmation email; also read as token. */
    public final String email;
    public final String token;

    /** Remember / CE distributor flag; also read as remember and enabled. */
    public final boolean rememberMe;
    public final boolean remember;
    public final boolean enabled;

    /** Encrypted Service Bench token, null once cleared; also read as securityToken. */
    public final Credential credential;
    public final Credential securityToken;

    public SavedCredentials(String serviceBenchId, String userId, Credential password, String claimConfirmationEmail,
                            boolean isCeDistributor, Credential serviceBenchToken) {
        this.accountNumber = serviceBenchId;
        this.fieldOne = serviceBenchId;
        this.companyName = userId;
        this.fieldTwo = userId;
        this.password = password;
        this.email = claimConfirmationEmail;
        this.token = claimConfirmationEmail;
        this.rememberMe = isCeDistributor;
        this.remember = isCeDistributor;
        this.enabled = isCeDistributor;
        this.credential = serviceBenchToken;
        this.securityToken = serviceBenchToken;
    }
}
