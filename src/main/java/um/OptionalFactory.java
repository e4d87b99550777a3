package um;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the parameters handed to a Koin definition (Koin parametersOf).
 */
public final class OptionalFactory {

    private OptionalFactory() {
    }

    public static EmailValidationWrapper of(Object... values) {
        return new EmailValidationWrapper(new ArrayList<Object>(Arrays.asList(values)));
    }
}
