package serialization;

import androidx.annotation.NonNull;

import com.urbanairship.json.JsonValue;

/**
 * An object that can write itself as an Airship json value.
 */
public interface JsonConvertible {

    @NonNull
    JsonValue toJsonValue();
}
