/*
 * Receives push-token refreshes from Firebase Cloud Messaging and stores each token in App's
 * shared preferences. It then posts the token to the shop API as a form request named
 * set_firebase_token. The sender is static, so it can be called without a service instance.
 * Retrofit's enqueue runs the call asynchronously, and each outcome is only logged.
 */
package app.lorvetra.sanjaqhamkar.push;

import android.util.Log;

import androidx.annotation.NonNull;

import app.lorvetra.sanjaqhamkar.connection.retrofit.RetrofitProvider;
import app.lorvetra.sanjaqhamkar.models.ResponseModel;
import app.lorvetra.sanjaqhamkar.utils.App;
import app.lorvetra.sanjaqhamkar.utils.KeyWords;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.internal.EverythingIsNonNull;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Keeps the new push token under FIREBASE_TOKEN, so App sends it again on later launches.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // apply() writes in the background without blocking. The token is stored before the send,
        // so a failed post still leaves it saved.
        App.getShared().edit().putString(KeyWords.FIREBASE_TOKEN.name(), token).apply();
        sendRegistrationToServer(token);
    }

    /**
     * Posts the push token to the shop API; the answer is only logged.
     */
    public static void sendRegistrationToServer(String token) {
        HashMap<String, String> params = new HashMap<>();
        params.put("request", "set_firebase_token");
        params.put("token", token);

        // getApi() reads the base-URL system property on each call and rebuilds the client when it
        // changed. On Android, enqueue delivers the callbacks later on the main thread.
        RetrofitProvider.getApi().post(params).enqueue(new Callback<ResponseModel>() {
            @EverythingIsNonNull
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                Log.i("test-firebase", "sendRegistrationToServer: onResponse: response: " + response.toString());
                // A 2xx answer can still carry a status other than 1, so the three branches
                // separate success, an HTTP error code and a refusal from the application.
                if (response.isSuccessful() && response.body().getStatus() == 1) {
                    Log.i("test-firebase", "sendRegistrationToServer: onResponse: token sent");
                } else if (!response.isSuccessful()) {
                    Log.i("test-firebase", "sendRegistrationToServer: onResponse: responseCode: " + response.code());
                } else {
                    Log.i("test-firebase", "sendRegistrationToServer: onResponse: status !=1");
                }
            }

            @EverythingIsNonNull
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Log.i("test-firebase", "sendRegistrationToServer: onFailure: " + t.getMessage());
            }
        });
    }
}
