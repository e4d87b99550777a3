package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;


import okhttp3.OkHttpClient;
import app.reactive.WrapperCallAdapterFactory;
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
 * <p>Calls may return RxJava 1 observables or RxJava 3 singles and completables, also under the
 * short names the interfaces use (rx.d_2, x_2, b_2); those are built from the library types.
 */
public final class RetrofitFactory {

    private RetrofitFactory() {
    }

    /** A service that (de)serialises JSON with Gson. */
    public static <T> T create(Class<T> service, String baseUrl, OkHttpClient client) {
        return build(baseUrl, client, GsonConverterFactory.create(), null).create(service);
    }

    /**
     * Like {@link #create}, but reads the cart answers leniently: the cart endpoints may answer
     * with a bare number or string instead of an object.
     */
    public static <T> T createForCart(Class<T> service, String baseUrl, OkHttpClient client) {
        Gson lenient = new GsonBuilder().setLenient().create();
        return build(baseUrl, client, GsonConverterFactory.create(lenient), null).create(service);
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
                .addConverterFactory(converter)
                .addCallAdapterFactory(WrapperCallAdapterFactory.create());
        if (preferred != null) {
            builder.addCallAdapterFactory(preferred);
        }
        return builder
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
