package fenrovan.com.onisplus.utils;

public class ServerUtil {

    /**
     * Every Service path starts with "/", so Retrofit resolves it from the host root. Any path
     * segment added here would be ignored. The setting "onisplus.server" points it elsewhere.
     */
    public static String BASE_URL = System.getProperty("onisplus.server", "https://api.example");
    public static String token;

    public static Service getService() {
        return RetrofitClient
                .getClient(ServerUtil.BASE_URL)
                .create(Service.class);
    }
}
