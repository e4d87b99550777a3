package inventory;

/**
 * Body of a replenishment order (ROR) export request.
 */
public class RorExportRequest {

}
