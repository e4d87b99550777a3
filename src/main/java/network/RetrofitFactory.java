package network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services for the app's REST interfaces. A base URL without a trailing slash
 * gets one, since Retrofit requires it and the app's configured URLs have none.
 *
 * <p>Calls may return RxJava 1 observables or RxJava 3 singles and completables.
 */
public final class RetrofitFactory {

    private RetrofitFactory() {
    }

    /** A service that (de)serialises JSON with Gson. */
    public static <T> T create(Class<T> service, String baseUrl, OkHttpClient client) {
        return build(baseUrl, client, GsonConverterFactory.create(), null).create(service);
    }

    /**
     * Like {@link #create}, but an answer arrives as an org.json JSONObject, the form the cart
     * count reads it in.
     */
    public static <T> T createForCart(Class<T> service, String baseUrl, OkHttpClient client) {
        Converter.Factory json = new Converter.Factory() {
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                return body -> {
                    try {
                        return new JSONObject(body.string());
                    } catch (JSONException e) {
                        throw new IOException(e);
                    }
                };
            }
        };
        return build(baseUrl, client, json, null).create(service);
    }

    /** A service whose calls are adapted first by the given factory (for example RxJava 3). */
    public static <T> T createWithAdapter(Class<T> service, String baseUrl, OkHttpClient client,
                                          CallAdapter.Factory adapterFactory) {
        return build(baseUrl, client, GsonConverterFactory.create(), adapterFactory).create(service);
    }

    /** Same as {@link #createWithAdapter}. */
    public static <T> T createRetrofitService(Class<T> service, String baseUrl, OkHttpClient client,
                                              CallAdapter.Factory adapterFactory) {
        return createWithAdapter(service, baseUrl, client, adapterFactory);
    }

    private static Retrofit build(String baseUrl, OkHttpClient client, Converter.Factory converter,
                                  CallAdapter.Factory preferred) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(converter);
        if (preferred != null) {
            builder.addCallAdapterFactory(preferred);
        }
        return builder
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
