package com.selveno.domain.models.notification;

import java.util.ArrayList;

/**
 * The notification types the user saved for order updates; stored as JSON in the preferences.
 */
public class NotificationSettings {

    public ArrayList<NotificationType> types = new ArrayList<>();
}
