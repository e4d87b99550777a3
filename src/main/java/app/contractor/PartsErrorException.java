/*
 * Throwable that carries a list of error strings; getErrors returns the very list passed in.
 */
package app.contractor;

import java.util.List;

public class PartsErrorException extends Throwable {
    private final List<String> errors;

    public PartsErrorException(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}
