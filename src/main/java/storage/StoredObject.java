package storage;

/**
 * An object kept in preferences as Gson JSON under a name of the caller's choice.
 */
public class StoredObject {

}
