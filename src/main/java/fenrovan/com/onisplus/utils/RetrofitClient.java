/*
 * Builds a Retrofit instance for the given base URL. Its OkHttp client adds a bearer token from
 * ServerUtil to each outgoing request, and its callbacks are run by posting them to the Android
 * main looper.
 */
package fenrovan.com.onisplus.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * The token is read as each request is sent; HTTP/1.1 keeps the reason phrase
     * ("Unauthorized") the app checks. Replies are delivered on the main thread, as Retrofit does
     * on Android.
     */
    public static Retrofit getClient(String baseUrl) {
        // A new OkHttpClient is built on every call, so each Retrofit returned has its own client.
        OkHttpClient client = new OkHttpClient.Builder()
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // With no token set, the request goes out unchanged. A token set later is
                        // picked up by the next request without rebuilding the client.
                        if (ServerUtil.token != null)
                            request = request.newBuilder().header("Authorization", "Bearer " + ServerUtil.token).build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    // One Handler is bound to the main looper per Retrofit instance, and each
                    // callback is queued behind pending UI work.
                    private final Handler main = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        main.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
