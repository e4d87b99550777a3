package encoding;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charset used to keep binary data in preference strings. ISO-8859-1 maps every byte to one char
 * and back, so bytes survive the round trip unchanged.
 */
public final class EncodingConstants {

    public static final Charset charset = StandardCharsets.ISO_8859_1;

    private EncodingConstants() {
    }
}
