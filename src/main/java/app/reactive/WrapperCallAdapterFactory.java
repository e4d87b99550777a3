package app.reactive;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.d_2;
import rx.h_2;

/**
 * Lets Retrofit service methods return the shortened stream types (rx.d_2 and rx.h_2): the call
 * is adapted by the RxJava 1 adapter and the result wrapped. Register it before that adapter.
 */
public final class WrapperCallAdapterFactory extends CallAdapter.Factory {

    /** Turns what the library adapter returned into the shortened type. */
    private interface Wrapper {
        Object wrap(Object adapted);
    }

    private final CallAdapter.Factory rxJava1 = RxJavaCallAdapterFactory.create();

    private WrapperCallAdapterFactory() {
    }

    public static WrapperCallAdapterFactory create() {
        return new WrapperCallAdapterFactory();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        if (rawType == d_2.class) {
            return adapt(rxJava1, Observable.class, returnType, annotations, retrofit, new Wrapper() {
                @Override
                public Object wrap(Object adapted) {
                    return d_2.wrap((Observable) adapted);
                }
            });
        }
        if (rawType == h_2.class) {
            return adapt(rxJava1, rx.Single.class, returnType, annotations, retrofit, new Wrapper() {
                @Override
                public Object wrap(Object adapted) {
                    return h_2.wrap((rx.Single) adapted);
                }
            });
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private CallAdapter<?, ?> adapt(CallAdapter.Factory library, Class<?> libraryType, Type returnType,
                                    Annotation[] annotations, Retrofit retrofit, final Wrapper wrapper) {
        Type libraryReturnType = returnType instanceof ParameterizedType
                ? new Parameterized(libraryType, ((ParameterizedType) returnType).getActualTypeArguments())
                : libraryType;
        final CallAdapter delegate = library.get(libraryReturnType, annotations, retrofit);
        if (delegate == null) {
            return null;
        }
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                return wrapper.wrap(delegate.adapt(call));
            }
        };
    }

    /** The library type with the type arguments of the shortened one. */
    private static final class Parameterized implements ParameterizedType {

        private final Class<?> rawType;
        private final Type[] arguments;

        Parameterized(Class<?> rawType, Type[] arguments) {
            this.rawType = rawType;
            this.arguments = arguments.clone();
        }

        @Override
        public Type[] getActualTypeArguments() {
            return arguments.clone();
        }

        @Override
        public Type getRawType() {
            return rawType;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof ParameterizedType
                    && rawType.equals(((ParameterizedType) other).getRawType())
                    && ((ParameterizedType) other).getOwnerType() == null
                    && Arrays.equals(arguments, ((ParameterizedType) other).getActualTypeArguments());
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(arguments) ^ rawType.hashCode();
        }
    }
}
