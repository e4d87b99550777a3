package availability;

/**
 * Availability status used to filter inventory requests; the constant's name is the value sent.
 */
public enum AvailabilityStatus {
    AVAILABLE
}
