package app.lorvetra.sanjaqhamkar.connection.retrofit;

import app.lorvetra.sanjaqhamkar.models.ResponseModel;
import app.lorvetra.sanjaqhamkar.utils.App;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class RetrofitProvider {

    /**
     * System property that points the API at another server (the stand-in in stubs/, or a test
     * server); App.BASE_URL when unset.
     */
    public static final String BASE_URL_PROPERTY = "shop.api.url";

    private static Api api;
    private static String apiUrl;

    public static synchronized Api getApi() {
        String url = System.getProperty(BASE_URL_PROPERTY, App.BASE_URL);
        if (api == null || !url.equals(apiUrl)) {
            api = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
            apiUrl = url;
        }
        return api;
    }

    public interface Api {
        /**
         * Sends the map as form fields; "request" names what the server is asked for.
         */
        @FormUrlEncoded
        @POST(".")
        Call<ResponseModel> post(@FieldMap HashMap<String, String> params);
    }
}
