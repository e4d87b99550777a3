package warranty.model;

/**
 * One entry of the "error_messages" list of a warranty record ({@link WarrantyData2#errorMessages}).
 */
public class ErrorMessage {
}
