package com.selveno.domain.models.notification;


/**
 * An order status option the user can subscribe to (for example "shipped"), switched on or off.
 */
public class NotificationOption {

    public String name;

    public boolean enabled;

    public boolean selected;
}
