package parts;

import superseded.SupersededResponse;

/**
 * Response of the supersedes typeahead request; it is a list of supersession suggestions.
 */
public class SupersedesTypeahead extends SupersededResponse {

}
