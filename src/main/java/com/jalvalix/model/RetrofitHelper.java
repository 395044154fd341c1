/*
 * Builds Retrofit instances on a common OkHttp setup: 30-second timeouts, a User-Agent built from
 * the package, version name and device build fields, a Gson converter able to create EnumMaps
 * keyed by Weekday, and an RxJava call adapter. Each client gets its own HTTP logging interceptor.
 * The singleton keeps weak references to those interceptors so setDebugging can switch body
 * logging for all live clients. The variant built with secure set to false installs a socket
 * factory from a fresh TLS context and the default HTTPS hostname verifier.
 */
package com.jalvalix.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitHelper {

    /**
     * Used for the connect, read and write timeouts alike.
     */
    private static final long TIMEOUT_S = 30;
    private static final String VERSION_NAME_INVALID_CHAR = ";";
    private static final String VERSION_NAME_REPLACEMENT_CHAR = ":";

    private static RetrofitHelper retrofitHelper;

    // Full logging includes the Authorization header, so it is off until enabled.
    private boolean isDebuggingEnabled = false;

    /**
     * Weak references let an interceptor be collected with its client; dead entries are pruned
     * only in setDebugging, so the list grows until that is next called.
     */
    private List<WeakReference<HttpLoggingInterceptor>> interceptors;

    private RetrofitHelper() {
        interceptors = new LinkedList<>();
    }

    private static RetrofitHelper getInstance() {
        if (retrofitHelper == null) {
            retrofitHelper = new RetrofitHelper();
        }
        return retrofitHelper;
    }

    /**
     * The flag is stored first so getDebugLevel reflects it. Each live interceptor is then set to
     * BODY or NONE, and clients built later read the flag in createBuilder.
     */
    public static void setDebugging(boolean debugging) {
        getInstance().isDebuggingEnabled = debugging;

        // Iterate interceptors and clean up dead references.
        Iterator<WeakReference<HttpLoggingInterceptor>> iterator = getInstance().interceptors.iterator();
        while (iterator.hasNext()) {
            WeakReference<HttpLoggingInterceptor> reference = iterator.next();
            HttpLoggingInterceptor interceptor = reference.get();
            if (interceptor == null) {
                // Dead link. Remove reference to interceptor.
                iterator.remove();
            } else {
                // Ready link. Set debug interceptor level.
                interceptor.setLevel(getDebugLevel());
            }
        }
    }

    private static HttpLoggingInterceptor.Level getDebugLevel() {
        return getInstance().isDebuggingEnabled ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE;
    }

    private static Retrofit.Builder createBuilder(Context context, String endpoint, boolean secure) {

        // Create user-agent header.
        String packageName = context.getPackageName();
        // Stays null when the package lookup fails, which then prints as "null" in the User-Agent.
        String versionName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: a version name of 1.2;beta becomes 1.2:beta.
        if (versionName != null) {
            versionName = versionName.replaceAll(VERSION_NAME_INVALID_CHAR,
                    VERSION_NAME_REPLACEMENT_CHAR);
        }

        // Resulting shape: package/version (manufacturer product model; U; Android release; build
        // id).
        String userAgent = String.format("%s/%s (%s %s %s; U; Android %s; %s)",
                packageName, versionName,
                Build.MANUFACTURER, Build.PRODUCT, Build.MODEL, Build.VERSION.RELEASE, Build.ID);

        // Create client and add user agent header.
        OkHttpClient.Builder clientBuilder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(userAgent));

        // Apply the platform's default TLS settings if required.
        if (!secure) {
            // A failure to set up the TLS context is only printed, and the client is then built
            // with OkHttp's own TLS settings.
            try {
                makeInsecure(clientBuilder);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
        }

        // Add logging interceptor.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The level follows the current debugging flag, so a new client matches the existing ones.
        loggingInterceptor.setLevel(getDebugLevel());
        // Registering the interceptor lets a later setDebugging call change this client's logging.
        getInstance().interceptors.add(new WeakReference<>(loggingInterceptor));
        clientBuilder.addInterceptor(loggingInterceptor);

        // Build client.
        OkHttpClient client = clientBuilder.build();

        // Create builder with converter, endpoint, and client.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(new TypeToken<EnumMap<Weekday, Boolean>>() {}.getType(),
                        new EnumMapFactory<>(Weekday.class))
                .registerTypeAdapter(new TypeToken<EnumMap<Weekday, String>>() {}.getType(),
                        new EnumMapFactory<>(Weekday.class))
                .create();
        // The creators registered above make Gson build both Weekday-keyed EnumMap types through
        // new EnumMap(Weekday.class), since EnumMap has no no-argument constructor.
        GsonConverterFactory converterFactory = GsonConverterFactory.create(gson);
        // No call adapter is added here; the public factories add it before build.
        return new Retrofit.Builder()
                .baseUrl(endpoint)
                .addConverterFactory(converterFactory)
                .client(client);
    }

    /**
     * Sets User-Agent on every request; Request.Builder.header replaces any value already present
     * rather than adding a second one.
     */
    private static class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder()
                    .header("User-Agent", userAgent)
                    .build());
        }
    }

    /**
     * Initialising the TLS context with null key and trust managers makes it use the platform
     * defaults; its socket factory and the default HTTPS hostname verifier are then installed on
     * the builder.
     */
    private static void makeInsecure(OkHttpClient.Builder clientBuilder)
            throws NoSuchAlgorithmException, KeyManagementException {
        // Use the platform's default trust managers.
        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new java.security.SecureRandom());

        // Create an SSL Socket Factory backed by the default trust managers.
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

        clientBuilder.sslSocketFactory(sslSocketFactory);
        clientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    /**
     * Gson InstanceCreator that returns a new empty EnumMap for the enum class given at
     * construction, whatever Type Gson passes in.
     */
    static class EnumMapFactory<K extends Enum<K>, V> implements InstanceCreator<EnumMap<K, V>> {

        private final Class<K> clazz;

        EnumMapFactory(Class<K> clazz) {
            this.clazz = clazz;
        }

        @Override
        public EnumMap<K, V> createInstance(Type type) {
            return new EnumMap<>(clazz);
        }
    }

    /**
     * Every call builds a new OkHttp client and logging interceptor; the two factories differ only
     * in the secure flag.
     */
    static Retrofit createRxJavaCompat(Context context, String endpoint) {
        return createBuilder(context, endpoint, true)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Passing false makes createBuilder apply the TLS setup from makeInsecure.
     */
    static Retrofit createInsecureRxJavaCompat(Context context, String endpoint) {
        return createBuilder(context, endpoint, false)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
