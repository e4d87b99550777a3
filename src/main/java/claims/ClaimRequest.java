package claims;

/**
 * Warranty authentication request made from the claims settings screen (account number and
 * credentials).
 */
public class ClaimRequest extends auth.ClaimRequest {

}
