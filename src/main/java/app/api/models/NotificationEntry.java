/*
 * Pairs an item target with one of three keys: a numeric id, a NotificationOption or a
 * NotificationType. Each constructor sets the target and exactly one key, so the other two getters
 * return null for that entry.
 */
package app.api.models;

import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationType;

import targets.ItemType;

public class NotificationEntry {
    private Integer id;
    private ItemType target;
    private NotificationOption option;
    private NotificationType type;

    public NotificationEntry(Integer id, ItemType target) {
        this.id = id;
        this.target = target;
    }

    public ItemType getTarget() {
        return target;
    }

    public Integer getId() {
        return id;
    }

    public NotificationOption getOption() {
        return option;
    }

    public NotificationType getType() {
        return type;
    }

    public NotificationEntry(NotificationOption option, ItemType target) {
        this.option = option;
        this.target = target;
    }

    public NotificationEntry(NotificationType type, ItemType target) {
        this.type = type;
        this.target = target;
    }
}
