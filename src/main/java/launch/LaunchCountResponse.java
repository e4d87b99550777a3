package launch;

/**
 * Response of incrementing a user's app launch count.
 */
public class LaunchCountResponse {

}
