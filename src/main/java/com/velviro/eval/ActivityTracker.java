package com.velviro.eval;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.springframework.web.client.RestTemplate;

public class ActivityTracker {

    private static final String REPORT_OPEN_URL = "http://www.stats-host.example/ws/rest/Stats/cellphone?stats=";

    private static volatile ActivityTracker tracker;

    private Context app;


    /**
     * Double-checked locking on a volatile field. Only the first caller's application context is
     * kept, so no Activity outlives its screen; later arguments are ignored.
     */
    public static ActivityTracker getInstance(Activity activity) {
        if (tracker == null) {
            synchronized (ActivityTracker.class) {
                if (tracker == null) {
                    tracker = new ActivityTracker(activity);
                }
            }
        }
        return tracker;
    }

    public void recordActivityOpen() {
        // Network calls must run off the main thread on Android, so the check and the request run
        // on an AsyncTask worker.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String nowDate = format2(Calendar.getInstance().getTime());
                if (isNetworkAvailable(app)) {
                    reportActivityOpen(nowDate);
                }

                return null;
            }
        }.execute();
    }

    private ActivityTracker(Activity activity) {
        this.app = activity.getApplicationContext();
    }

    public void reportActivityOpen(String nowDate) {
        // The formatted time contains a space and a colon, so it is URL-encoded. The system
        // property stats.report.url, when set, takes the place of REPORT_OPEN_URL.
        String url = System.getProperty("stats.report.url", REPORT_OPEN_URL) + Uri.encode(nowDate);
        // true registers the default message converters, without which getForObject throws.
        RestTemplate restTemplate = new RestTemplate(true);
        try {
            // The response is discarded and any failure is swallowed without retry. The URL is
            // already encoded, so it goes as a URI: a template string would be encoded again.
            restTemplate.getForObject(URI.create(url), String.class);
        } catch (Exception ex) {
        }
    }

    public static String format2(Date date) {
        // "HH" is the 24-hour clock, so 02:05 and 14:05 stay apart. A new instance per call is
        // needed because SimpleDateFormat is not thread-safe.
        SimpleDateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return ff.format(date);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return networkInfo != null && networkInfo.isConnected();
    }

}
