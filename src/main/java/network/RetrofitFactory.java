package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.b_2;
import io.reactivex.rxjava3.core.x_2;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.d_2;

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
                .addCallAdapterFactory(new ShortNameAdapterFactory());
        if (preferred != null) {
            builder.addCallAdapterFactory(preferred);
        }
        return builder
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }

    /**
     * Adapts calls declared as rx.d_2, x_2 or b_2: the call is adapted to the library type by the
     * factories after this one, and the result wrapped in the short-named type.
     */
    private static final class ShortNameAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            Class<?> raw = getRawType(returnType);
            if (raw == d_2.class) {
                final CallAdapter<Object, Object> delegate =
                        delegate(retrofit, annotations, Observable.class, returnType);
                return new Wrapping(delegate) {
                    @Override
                    Object wrap(Object adapted) {
                        @SuppressWarnings("unchecked") final Observable<Object> observable = (Observable<Object>) adapted;
                        return d_2.i(() -> observable);
                    }
                };
            }
            if (raw == x_2.class) {
                final CallAdapter<Object, Object> delegate =
                        delegate(retrofit, annotations, Single.class, returnType);
                return new Wrapping(delegate) {
                    @Override
                    @SuppressWarnings("unchecked")
                    Object wrap(Object adapted) {
                        return x_2.wrap((Single<Object>) adapted);
                    }
                };
            }
            if (raw == b_2.class) {
                final CallAdapter<Object, Object> delegate =
                        delegate(retrofit, annotations, Completable.class, null);
                return new Wrapping(delegate) {
                    @Override
                    Object wrap(Object adapted) {
                        return b_2.wrap((Completable) adapted);
                    }
                };
            }
            return null;
        }

        @SuppressWarnings("unchecked")
        private CallAdapter<Object, Object> delegate(Retrofit retrofit, Annotation[] annotations,
                                                     Class<?> libraryType, Type declared) {
            Type target = libraryType;
            if (declared instanceof ParameterizedType) {
                Type element = getParameterUpperBound(0, (ParameterizedType) declared);
                target = new Parameterized(libraryType, element);
            }
            return (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, target, annotations);
        }
    }

    /** A call adapter that hands on to another and wraps its result. */
    private abstract static class Wrapping implements CallAdapter<Object, Object> {

        private final CallAdapter<Object, Object> delegate;

        Wrapping(CallAdapter<Object, Object> delegate) {
            this.delegate = delegate;
        }

        abstract Object wrap(Object adapted);

        @Override
        public Type responseType() {
            return delegate.responseType();
        }

        @Override
        public Object adapt(Call<Object> call) {
            return wrap(delegate.adapt(call));
        }
    }

    /** The type raw&lt;element&gt;, for asking the library adapters. */
    private static final class Parameterized implements ParameterizedType {

        private final Class<?> raw;
        private final Type element;

        Parameterized(Class<?> raw, Type element) {
            this.raw = raw;
            this.element = element;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{element};
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ParameterizedType
                    && raw.equals(((ParameterizedType) other).getRawType())
                    && Arrays.equals(getActualTypeArguments(), ((ParameterizedType) other).getActualTypeArguments())
                    && ((ParameterizedType) other).getOwnerType() == null;
        }

        @Override
        public int hashCode() {
            return raw.hashCode() ^ element.hashCode();
        }
    }
}
