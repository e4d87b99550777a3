// Stand-in for the Airship (Urban Airship) Android SDK, which no package registry serves.
package com.urbanairship.messagecenter;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The messages of the message center, newest first, kept in memory and fetched from the message
 * service (the stand-in back end's GET /api/messagecenter/messages); tells its listeners about
 * every change.
 */
public final class Inbox {

    private final List<e_2> messages = new ArrayList<>();
    private final List<d_2> listeners = new CopyOnWriteArrayList<>();

    Inbox() {
    }

    /**
     * Fetches the messages from the message service in the background: messages the service no
     * longer has are dropped, new ones added; a message read here stays read.
     */
    public void fetchMessages() {
        new Thread(() -> {
            try {
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                        new java.net.URL(config.AppConstants.backendUrl() + "/api/messagecenter/messages").openConnection();
                com.google.gson.JsonArray list;
                try (java.io.Reader reader = new java.io.InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    list = com.google.gson.JsonParser.parseReader(reader).getAsJsonArray();
                }
                List<e_2> fetched = new ArrayList<>();
                for (com.google.gson.JsonElement element : list) {
                    com.google.gson.JsonObject o = element.getAsJsonObject();
                    e_2 message = new e_2(o.get("id").getAsString(), o.get("title").getAsString(),
                            o.get("body").getAsString(), o.get("sent").getAsLong());
                    e_2 held = getMessage(message.l());
                    if ((held != null && held.isRead()) || !o.get("unread").getAsBoolean()) {
                        message.markRead();
                    }
                    fetched.add(message);
                }
                synchronized (this) {
                    messages.clear();
                    messages.addAll(fetched);
                }
                notifyListeners();
            } catch (java.io.IOException | RuntimeException e) {
                android.util.Log.w("Inbox", "Message fetch failed: " + e);
            }
        }).start();
    }

    /**
     * The number of messages not read yet.
     */
    public synchronized int o() {
        int unread = 0;
        for (e_2 message : messages) {
            if (!message.isRead()) {
                unread++;
            }
        }
        return unread;
    }

    /**
     * Adds a listener that is told about every change.
     */
    public void e(@NonNull d_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(@NonNull d_2 listener) {
        listeners.remove(listener);
    }

    /**
     * A copy of the messages, newest first.
     */
    @NonNull
    public synchronized List<e_2> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * The message with the id, or null.
     */
    @Nullable
    public synchronized e_2 getMessage(@Nullable String id) {
        for (e_2 message : messages) {
            if (message.l().equals(id)) {
                return message;
            }
        }
        return null;
    }

    /**
     * Adds a message at the top; a message whose id is already held replaces the old one.
     */
    public void addMessage(@NonNull e_2 message) {
        synchronized (this) {
            removeById(message.l());
            messages.add(0, message);
        }
        notifyListeners();
    }

    public void markMessagesRead(@NonNull Collection<String> ids) {
        boolean changed = false;
        synchronized (this) {
            for (e_2 message : messages) {
                if (ids.contains(message.l()) && !message.isRead()) {
                    message.markRead();
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    public void deleteMessages(@NonNull Collection<String> ids) {
        boolean changed = false;
        synchronized (this) {
            for (String id : ids) {
                changed |= removeById(id);
            }
        }
        if (changed) {
            notifyListeners();
        }
    }

    private boolean removeById(String id) {
        Iterator<e_2> iterator = messages.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().l().equals(id)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private void notifyListeners() {
        Runnable notify = () -> {
            for (d_2 listener : listeners) {
                listener.a();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            new Handler(Looper.getMainLooper()).post(notify);
        }
    }
}
