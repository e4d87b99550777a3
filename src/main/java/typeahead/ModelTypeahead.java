package typeahead;

import parts.PartsTypeaheadResponse;

/**
 * Response of the model typeahead request; it is the parts list typeahead result.
 */
public class ModelTypeahead extends PartsTypeaheadResponse {

}
