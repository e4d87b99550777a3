package um;

import java.util.List;

import org.koin.core.parameter.DefinitionParameters;

/**
 * Values handed to a Koin definition when an instance is resolved (Koin DefinitionParameters).
 */
public class EmailValidationWrapper extends DefinitionParameters {

    EmailValidationWrapper(List<Object> values) {
        super(values);
    }
}
