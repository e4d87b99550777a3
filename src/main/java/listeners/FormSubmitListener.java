package listeners;

import java.util.Map;

import warranty.WarrantyRequestor;

/**
 * Receives the query parameters of a submitted search form.
 */
public interface FormSubmitListener extends WarrantyRequestor {

    void onFormSubmit(Map<String, String> formData);

    /**
     * A warranty request is a form submission with the request's parameters.
     */
    @Override
    default void requestWarranty(Map<String, String> params) {
        onFormSubmit(params);
    }
}
