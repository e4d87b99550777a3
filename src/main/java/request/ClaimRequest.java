package request;

/**
 * Warranty authentication request made to refresh the Service Bench token (session key and
 * credentials).
 */
public class ClaimRequest extends auth.ClaimRequest {

}
