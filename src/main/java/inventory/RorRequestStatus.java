package inventory;

/**
 * Body of a replenishment order (ROR) request status update.
 */
public class RorRequestStatus {

}
