// Stand-in for the Authorize.Net Accept SDK (net.authorize:accept-sdk-android), which no package
// registry serves: its API client (AcceptSDKApiClient) under the shortened name the app uses.
package rl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.payment.CardData;
import app.payment.ClientKeyBasedMerchantAuthentication;
import app.payment.EncryptTransactionCallback;
import app.payment.EncryptTransactionResponse;
import app.payment.ErrorTransactionResponse;
import app.payment.TransactionObject;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asks the Authorize.Net gateway for a one-time payment token for a card (a secure payment
 * container request) and answers on the main thread. a_3 is its builder and b_2 the gateway
 * environment.
 */
public final class a_2 {

    /** The gateway environment: the sandbox for testing, or production. */
    public enum b_2 {
        SANDBOX("https://apitest.authorize.net/xml/v1/request.api"),
        PRODUCTION("https://api.authorize.net/xml/v1/request.api");

        final String url;

        b_2(String url) {
            this.url = url;
        }
    }

    /** Builder: a_3(context, environment), e(ms) sets the connection timeout, d() builds. */
    public static final class a_3 {

        private final b_2 environment;
        private long connectionTimeoutMillis = 10_000;

        public a_3(Context context, b_2 environment) {
            this.environment = environment;
        }

        /** connectionTimeout */
        public a_3 e(long connectionTimeoutMillis) {
            this.connectionTimeoutMillis = connectionTimeoutMillis;
            return this;
        }

        /** build */
        public a_2 d() {
            return new a_2(this);
        }
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final String NETWORK_ERROR = "NETWORK_ERROR";

    private final String url;
    private final OkHttpClient client;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private a_2(a_3 builder) {
        this.url = builder.environment.url;
        this.client = new OkHttpClient.Builder()
            .connectTimeout(builder.connectionTimeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(builder.connectionTimeoutMillis, TimeUnit.MILLISECONDS)
            .build();
    }

    /**
     * Sends the card of the transaction to the gateway; the callback gets the token or the error.
     */
    public void getTokenWithRequest(TransactionObject transaction, final EncryptTransactionCallback callback) {
        Request request = new Request.Builder()
            .url(url)
            .post(RequestBody.create(requestBody(transaction).toString(), JSON))
            .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, message(NETWORK_ERROR, e.getMessage() != null ? e.getMessage() : e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    if (!response.isSuccessful()) {
                        deliverError(callback, message(String.valueOf(response.code()), response.message()));
                        return;
                    }
                    handleResponse(text, callback);
                } catch (IOException | RuntimeException e) {
                    deliverError(callback, message(NETWORK_ERROR, String.valueOf(e.getMessage())));
                }
            }
        });
    }

    private static JsonObject requestBody(TransactionObject transaction) {
        ClientKeyBasedMerchantAuthentication merchant = transaction.getMerchantAuthentication();
        JsonObject authentication = new JsonObject();
        authentication.addProperty("name", merchant != null ? merchant.getApiLoginId() : null);
        authentication.addProperty("clientKey", merchant != null ? merchant.getClientKey() : null);

        CardData card = transaction.getCardData();
        JsonObject token = new JsonObject();
        if (card != null) {
            token.addProperty("cardNumber", card.getCardNumber());
            token.addProperty("expirationDate", card.getExpirationDate());
            if (card.getCvvCode() != null) {
                token.addProperty("cardCode", card.getCvvCode());
            }
            if (card.getZipCode() != null) {
                token.addProperty("zip", card.getZipCode());
            }
            if (card.getCardHolderName() != null) {
                token.addProperty("fullName", card.getCardHolderName());
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("type", "TOKEN");
        data.addProperty("id", UUID.randomUUID().toString());
        data.add("token", token);

        JsonObject container = new JsonObject();
        container.add("merchantAuthentication", authentication);
        container.add("data", data);
        JsonObject body = new JsonObject();
        body.add("securePaymentContainerRequest", container);
        return body;
    }

    private void handleResponse(String text, EncryptTransactionCallback callback) {
        // The gateway may start its JSON with a byte order mark.
        String json = text.startsWith("\uFEFF") ? text.substring(1) : text;
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        JsonObject messages = root.has("messages") ? root.getAsJsonObject("messages") : new JsonObject();
        String resultCode = messages.has("resultCode") ? messages.get("resultCode").getAsString() : "";
        JsonObject opaqueData = root.has("opaqueData") && root.get("opaqueData").isJsonObject()
            ? root.getAsJsonObject("opaqueData") : null;
        if ("Ok".equalsIgnoreCase(resultCode) && opaqueData != null && opaqueData.has("dataValue")) {
            final EncryptTransactionResponse response = new EncryptTransactionResponse(
                opaqueData.has("dataDescriptor") ? opaqueData.get("dataDescriptor").getAsString() : null,
                opaqueData.get("dataValue").getAsString());
            final EncryptTransactionCallback target = callback;
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    target.onEncryptionFinished(response);
                }
            });
            return;
        }
        List<ErrorTransactionResponse.Message> errors = new ArrayList<>();
        JsonElement list = messages.get("message");
        JsonArray array = list == null ? new JsonArray() : list.isJsonArray() ? list.getAsJsonArray() : single(list);
        for (JsonElement element : array) {
            if (element.isJsonObject()) {
                JsonObject entry = element.getAsJsonObject();
                errors.add(new ErrorTransactionResponse.Message(
                    entry.has("code") ? entry.get("code").getAsString() : "",
                    entry.has("text") ? entry.get("text").getAsString() : ""));
            }
        }
        deliverError(callback, errors);
    }

    private static JsonArray single(JsonElement element) {
        JsonArray array = new JsonArray();
        array.add(element);
        return array;
    }

    private static List<ErrorTransactionResponse.Message> message(String code, String text) {
        List<ErrorTransactionResponse.Message> messages = new ArrayList<>();
        messages.add(new ErrorTransactionResponse.Message(code, text));
        return messages;
    }

    private void deliverError(final EncryptTransactionCallback callback, List<ErrorTransactionResponse.Message> messages) {
        final ErrorTransactionResponse error = new ErrorTransactionResponse(messages);
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onErrorReceived(error);
            }
        });
    }
}
