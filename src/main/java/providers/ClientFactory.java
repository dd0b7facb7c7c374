package providers;

import com.calvomex.insights.networkservices.API.APIMethods;
import com.calvomex.insights.networkservices.RetrofitClient;

import kotlin.jvm.functions.Function0;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What RetrofitClient's lazy delegates build on first use: the Retrofit client and the API service.
 */
public final class ClientFactory {
    /** Setting (a system property) for the backend's base URL; unset, the production URL is used. */
    public static final String BASE_URL_PROPERTY = "calvomex.api.baseUrl";

    public static final Function0<Retrofit> RETROFIT = () -> new Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(RetrofitClient.INSTANCE.createOkHttpClient())
            .build();

    public static final Function0<APIMethods> API_SERVICE = () -> RetrofitClient.INSTANCE.getRetrofit().create(APIMethods.class);

    private ClientFactory() {
    }

    /** The backend's base URL, with its trailing slash, from the setting. */
    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, RetrofitClient.BASE_URL_PROD_NEW);
    }
}
