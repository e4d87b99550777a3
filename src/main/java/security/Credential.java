package security;

/**
 * A secret encrypted with a key of the Android key store: the Base64 cipher text and the
 * Base64 initialisation vector it was encrypted with. Stored as Gson JSON.
 */
public class Credential {

    public String encryptedValue;

    public String initVector;

}
