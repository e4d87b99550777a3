package app.customdisplay;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.json.JsonException;
import com.urbanairship.json.JsonValue;
import com.urbanairship.json.b_2;

import serialization.JsonConvertible;

/**
 * Custom display content backed by a json value.
 */
public class CustomDisplayContent implements JsonConvertible {

  private final JsonValue content;

  public CustomDisplayContent(@NonNull JsonValue content) {
    this.content = content;
  }

  /**
   * Creates custom display content from a json value.
   *
   * @param value The json value.
   * @return The custom display content.
   * @throws JsonException If the json value is invalid.
   */
  @NonNull
  public static CustomDisplayContent fromJson(@NonNull JsonValue value) throws JsonException {
    // Values for which p() is false are rejected, with the value included in the message.
    if (!value.p()) {
      throw new JsonException("Invalid custom display content: " + value);
    }

    // Only the "custom" field is kept. toJsonValue writes it back under the same key, so the
    // content round-trips.
    JsonValue content = value.v().x("custom");
    return new CustomDisplayContent(content);
  }


  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }

    // Requires an exact class match, so a subclass instance never equals this one.
    if (o == null || CustomDisplayContent.class != o.getClass()) {
      return false;
    }

    CustomDisplayContent that = (CustomDisplayContent) o;
    return content.equals(that.content);
  }

  @Override
  public int hashCode() {
    return content.hashCode();
  }

  @NonNull
  @Override
  public JsonValue toJsonValue() {
    // Wraps the content under the "custom" key that fromJson reads.
    return b_2.u()
                         .f("custom", content)
                         .a()
                         .i();
  }
}
