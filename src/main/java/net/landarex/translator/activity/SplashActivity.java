/*
 * Shows a splash layout. When Play services report success, a Handler starts MainActivity after
 * 1500 ms; otherwise a dialog offers another store or exits the app. In both cases onCreate starts
 * VersionCheckTask, which waits one second, downloads a JSON file from a URL built on a native
 * base URL, and copies its "currentVersion" fields into preferences. The launch and the task run
 * independently, so MainActivity may start before the preferences are written.
 */
package net.landarex.translator.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.translator.data.helper.FileDownloader;

import net.landarex.translator.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen. With Play services available it starts MainActivity after 1500 ms. Meanwhile it
 * downloads a JSON config and copies its fields into the "newest_shared_prefs" preferences.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * The handler is created along with the activity on the main thread, so launchRunnable runs
     * there.
     */
    public Handler handler = new Handler();
    /**
     * Set to this in onCreate. launchRunnable reads it when it runs after the delay.
     */
    private Context context;
    public static String versionUrl;
    public SharedPreferences prefs;


    public Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // overridePendingTransition(0, 0) after startActivity removes the switch animation,
            // and finish drops the splash from the back stack.
            Intent intent = new Intent(SplashActivity.this.context, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);

        // Opened before either branch, because both the incompatibility dialog and onPostExecute
        // write to it.
        prefs = getSharedPreferences("newest_shared_prefs", MODE_PRIVATE);

        this.context = this;

        // When Play services are unavailable, a blocking dialog offers another store or exit, and
        // no launch is posted.
        if (!isGmsAvailable(this)) {
            showIncompatibleDialog();
        } else {
            handler.postDelayed(launchRunnable, 1500);
        }

        // Runs whether or not Play services are available, so the config is fetched even while the
        // incompatibility dialog is showing.
        checkForUpdate();
    }

    /**
     * Returns false for a null context without querying Play services. Otherwise it returns true
     * only for ConnectionResult.SUCCESS, so a code such as "update required" also counts as
     * unavailable.
     */
    public static boolean isGmsAvailable(Context context) {
        boolean available = false;
        if (context != null) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int gmsAvailability = api.isGooglePlayServicesAvailable(context);
            available = gmsAvailability == ConnectionResult.SUCCESS;
        }
        Log.d("eeee", "isGmsAvailable: " + available);

        return available;
    }

    /**
     * Cancels the dialog, opens the store page in a browser, and finishes the splash so the user
     * does not come back to it.
     */
    private void openHuaweiStore(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/YOUR_APP_ID"));
        startActivity(browserIntent);
        finish();
    }


    @Override
    public void onDestroy() {
        // Removing the pending launch stops a destroyed splash from starting MainActivity, for
        // example when the user leaves during the 1500 ms delay.
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }

    public void checkForUpdate() {
        // The native value is concatenated directly with the file name; no separator is added.
        versionUrl = splashURL() + "translator_update_version.json";

        new VersionCheckTask().execute(versionUrl);
    }

    public void showIncompatibleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Error!");
        builder.setMessage("This version of the app is not compatible with your device. Please uninstall this version" +
                " and download it on Huawei AppGallery.");
        builder.setCancelable(false);

        builder.setPositiveButton("GET IT ON HUAWEI APPGALLERY", (dialog, which) -> openHuaweiStore(dialog, which));
        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                // Brings the home screen to the front. finish and System.exit(0) then end the
                // activity and the process.
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                System.exit(0);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Marks the first run as done as soon as the dialog is shown, before the user picks a
        // button.
        prefs.edit().putBoolean("key_first_run", false).apply();
    }


    /**
     * This is a non-static inner class, so it holds the activity and writes through the activity's
     * prefs field in onPostExecute.
     */
    public class VersionCheckTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {

            String url = params[0];
            String result = null;

            try {
                // Waits one second before downloading. An interrupt skips the download and returns
                // null, which onPostExecute ignores.
                Thread.sleep(1000);
                FileDownloader fileDownloader = new FileDownloader();
                // Whatever FileDownloader returns is passed on. A null result also leaves the
                // preferences unchanged.
                result = fileDownloader.download(url);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(String result) {
            if (result != null) {
                try {
                    // Every field is read before anything is written, so one missing key or wrong
                    // type throws JSONException and no preference is updated in this run.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject userDataObject = jsonObject.getJSONObject("currentVersion");
                    String versionName = userDataObject.getString("versionName");
                    String updateNotes = userDataObject.getString("updateNotes");
                    String apiUsed = userDataObject.getString("apiUsed");
                    String tlUsed = userDataObject.getString("tlUsed");
                    String enUsed = userDataObject.getString("enUsed");
                    String longUsed = userDataObject.getString("longUsed");
                    String transLang = userDataObject.getString("transLang");
                    String transNew = userDataObject.getString("transNew");
                    int adsCount = userDataObject.getInt("adsCount");
                    String supportAds = userDataObject.getString("supportAds");
                    String loadingAds = userDataObject.getString("loadingAds");
                    String cancelAds = userDataObject.getString("cancelAds");
                    String thankAds = userDataObject.getString("thankAds");
                    String alertAds = userDataObject.getString("alertAds");
                    String enableAlertAds = userDataObject.getString("enableAlertAds");
                    String appOpen = userDataObject.getString("appOpen");
                    String adaptiveBanner = userDataObject.getString("adaptiveBanner");
                    String interstitialAds = userDataObject.getString("interstitialAds");
                    String newApi = userDataObject.getString("newAPI");
                    String newApiUsed = userDataObject.getString("newApiUsed");
                    int nativeIndex = userDataObject.getInt("nativeIndex");
                    int translatedAdsCount = userDataObject.getInt("translateAdsCount");
                    int appOpenAdsCount = userDataObject.getInt("appOpenAdsCount");
                    int rewardOne = userDataObject.getInt("rewardOne");
                    int rewardTwo = userDataObject.getInt("rewardTwo");
                    int rewardThree = userDataObject.getInt("rewardThree");
                    int rewardFour = userDataObject.getInt("rewardFour");
                    int rewardFive = userDataObject.getInt("rewardFive");
                    String failureNotice = userDataObject.getString("failureNotice");
                    String failureMessage = userDataObject.getString("failureMessage");

                    // Each line makes its own edit and applies it asynchronously. Some stored keys
                    // differ from the JSON names; for example, translateAdsCount is stored as
                    // key_translated_ads_count.
                    prefs.edit().putInt("key_ads_count", adsCount).apply();
                    prefs.edit().putString("key_support_ads", supportAds).apply();
                    prefs.edit().putString("key_loading_ads", loadingAds).apply();
                    prefs.edit().putString("key_cancel_ads", cancelAds).apply();
                    prefs.edit().putString("key_thank_ads", thankAds).apply();
                    prefs.edit().putString("key_alert_ads", alertAds).apply();
                    prefs.edit().putString("key_enable_alert_ads", enableAlertAds).apply();
                    prefs.edit().putString("key_trans_lang", transLang).apply();
                    prefs.edit().putString("key_trans_new", transNew).apply();
                    prefs.edit().putString("key_app_open", appOpen).apply();
                    prefs.edit().putString("key_adaptive_banner", adaptiveBanner).apply();
                    prefs.edit().putString("key_interstitial_ads", interstitialAds).apply();
                    prefs.edit().putString("key_new_api", newApi).apply();
                    prefs.edit().putString("key_new_api_used", newApiUsed).apply();
                    prefs.edit().putInt("key_native_index", nativeIndex).apply();
                    prefs.edit().putInt("key_translated_ads_count", translatedAdsCount).apply();
                    prefs.edit().putInt("key_app_open_ads_count", appOpenAdsCount).apply();
                    prefs.edit().putInt("key_reward_one", rewardOne).apply();
                    prefs.edit().putInt("key_reward_two", rewardTwo).apply();
                    prefs.edit().putInt("key_reward_three", rewardThree).apply();
                    prefs.edit().putInt("key_reward_four", rewardFour).apply();
                    prefs.edit().putInt("key_reward_five", rewardFive).apply();
                    prefs.edit().putString("key_failure_notice", failureNotice).apply();
                    prefs.edit().putString("key_failure_message", failureMessage).apply();


                    // The three flags become "NEW" or "OLD" with different defaults. tlUsed
                    // becomes NEW only when it is exactly "new", while enUsed and longUsed become
                    // OLD only when exactly "old". So "New" gives OLD for tlUsed but NEW for
                    // enUsed.
                    if (tlUsed.equals("new")) {
                        prefs.edit().putString("key_tl_used", "NEW").apply();
                    } else {
                        prefs.edit().putString("key_tl_used", "OLD").apply();
                    }

                    if (enUsed.equals("old")) {
                        prefs.edit().putString("key_en_used", "OLD").apply();
                    } else {
                        prefs.edit().putString("key_en_used", "NEW").apply();
                    }

                    if (longUsed.equals("old")) {
                        prefs.edit().putString("key_long_used", "OLD").apply();
                    } else {
                        prefs.edit().putString("key_long_used", "NEW").apply();
                    }


                    prefs.edit().putString("key_version_name", versionName).apply();
                    prefs.edit().putString("key_update_notes", updateNotes).apply();

                } catch (JSONException e) {
                    // The parse error is only printed, and previously stored values remain.
                    e.printStackTrace();
                }
            }
        }
    }

    // Base URL supplied by the native library
    public final native String splashURL();

    static {
        // Loads native-lib when the class is initialized, before onCreate calls splashURL through
        // checkForUpdate.
        System.loadLibrary("native-lib");
    }
}
