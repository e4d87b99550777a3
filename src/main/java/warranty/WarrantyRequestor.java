package warranty;

import java.util.Map;

/**
 * Sends a warranty (entitlement) search with its query parameters.
 */
public interface WarrantyRequestor {

    void requestWarranty(Map<String, String> params);
}
