package targets;

/**
 * Kind of row in a mixed list: a header, a notification delivery option, a notification type, or
 * a scanned item.
 */
public enum ItemType {
    HEADER,
    ORDER_NOTIFICATION_OPTION,
    ORDER_NOTIFICATION_TYPE,
    SCANLISTITEM
}
