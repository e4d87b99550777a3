package claims;

/**
 * Result of generating a claim transfer code.
 */
public class TransferCodeResult {

}
