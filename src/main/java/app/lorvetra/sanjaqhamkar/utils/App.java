/*
 * Opens a private preferences store when the application process starts, keeps it in a static
 * field for the rest of the app, and resends any saved push token to the server. setLocal applies
 * the Persian layout direction to a given context.
 */
package app.lorvetra.sanjaqhamkar.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import app.lorvetra.sanjaqhamkar.push.MyFirebaseMessagingService;

import java.util.Locale;

public class App extends Application {

    public static  final String BASE_URL = "https://www.shop-service.example/app/";

    private static SharedPreferences shared;

    @Override
    public void onCreate() {
        super.onCreate();

        // The store name comes from the enum constant's name(), and getShared returns null until
        // this line has run.
        shared = getApplicationContext().getSharedPreferences(KeyWords.SHARED_PREFERENCES.name(),MODE_PRIVATE);


        // An empty default stands for no saved token, so only a stored, non-empty token is sent.
        if(!getShared().getString(KeyWords.FIREBASE_TOKEN.name(),"").equals("")) {

            MyFirebaseMessagingService.sendRegistrationToServer(getShared().getString(KeyWords.FIREBASE_TOKEN.name(), ""));

        }

        Log.i("test-AppRunning", "App: onCreate: ");


    }

    public static SharedPreferences getShared(){

        return shared;

    }

    public static void setLocal(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Only the layout direction is changed; the configuration's text locale stays as it was.
        config.setLayoutDirection(new Locale("fa"));
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

}
