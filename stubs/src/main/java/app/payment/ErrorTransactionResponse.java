// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves. The app names its classes in app.payment (see app/payment/AuthorizeNetSdkImpl.kt).
package app.payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Why a token request failed: the gateway's messages, or one describing a connection failure.
 */
public final class ErrorTransactionResponse {

    /** One message: its code and text. */
    public static final class Message {

        private final String messageCode;
        private final String messageText;

        public Message(String messageCode, String messageText) {
            this.messageCode = messageCode;
            this.messageText = messageText;
        }

        public String getMessageText() {
            return messageText;
        }
    }

    private final List<Message> messages;

    public ErrorTransactionResponse(List<Message> messages) {
        this.messages = messages.isEmpty()
            ? Collections.singletonList(new Message("", "The payment token could not be created"))
            : new ArrayList<>(messages);
    }

    public List<Message> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    public Message getFirstErrorMessage() {
        return messages.get(0);
    }
}
