package payment;

import security.Credential;

/**
 * QR pay merchant credentials as stored on the device: the encrypted username and the encrypted
 * transaction key.
 */
public class QrPayCredentials {

    private final Credential username;

    private final Credential transactionKey;

    public QrPayCredentials(Credential username, Credential transactionKey) {
        this.username = username;
        this.transactionKey = transactionKey;
    }

    public Credential getUsername() {
        return username;
    }

    public Credential getTransactionKey() {
        return transactionKey;
    }
}
