/*
 * Fetches one ad's HTML off the UI thread and hands it to a listener. doInBackground reads the
 * site ID, UUID and location from PreferenceUtils and builds a GET query that also carries the
 * caller's category. It sends the caller's User-Agent and wraps a 200 response body in a minimal
 * HTML page with a viewport meta tag. The resulting MobileAd goes to onPostExecute, which runs on
 * the main thread and forwards it to the listener given to the constructor.
 */
package com.velberio.android.async;

import android.os.AsyncTask;
import android.util.Log;

import com.velberio.android.Utils.PreferenceUtils;
import com.velberio.android.model.MobileAd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/*
    The purpose of this class is to asynchronously fetch the mobile ad.
*/
public class BimMobileAdFetcher extends AsyncTask<String, Integer, MobileAd>{

    private final static String TAG = BimMobileAdFetcher.class.getSimpleName();

    private final String mBaseUrl = "https://a.adserver.example/ad_m";
    /**
     * May be null, in which case onPostExecute drops the result.
     */
    private AsyncTaskCompleteListener<MobileAd> mCompleteListener = null;

    public BimMobileAdFetcher(AsyncTaskCompleteListener<MobileAd> completeListener){

        super();

        this.mCompleteListener = completeListener;

    }

    @Override
    protected MobileAd doInBackground(String... params){

        MobileAd aMobileAd = new MobileAd();

        // Callers must pass at least two params, category first and User-Agent second; fewer
        // throws ArrayIndexOutOfBoundsException on the worker thread.
        final String category = params[0];
        final String userAgent = params[1]; //The User-Agent string of the device requesting the ad

        final String siteId = PreferenceUtils.getSiteId();


        // Send the UUID as the user_id.
        final String uuid = PreferenceUtils.getUUID();

        final String latitude = String.valueOf(PreferenceUtils.getLatitude());
        final String longitude = String.valueOf(PreferenceUtils.getLongitude());

        final String position = "Mob_Btm_320x50";

		HttpURLConnection httpConnection = null;

		try {

            // Values are joined as they are, so site 12 and category news give
            // ?site_id=12&position=Mob_Btm_320x50&user_id=<uuid>&category=news&lat=<lat>&long=<long>.
            String urlString = mBaseUrl + "?site_id=" + siteId + "&position=" + position + "&user_id=" + uuid + "&category=" + category + "&lat=" + latitude + "&long=" + longitude;
            URL url = new URL(urlString);
		    httpConnection = (HttpURLConnection) url.openConnection();
		    // Connecting and each read time out after 15 seconds.
		    httpConnection.setConnectTimeout(15000);
		    httpConnection.setReadTimeout(15000);
            httpConnection.setRequestProperty("User-Agent", userAgent);

		    int responseCode = httpConnection.getResponseCode();
		    // Any status other than 200 leaves adHTML null, and the listener receives that
		    // null-HTML ad.
		    if( responseCode == HttpURLConnection.HTTP_OK ) {

                String strHeader = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=5'></head>";
                String strBODY = "<body style='margin:0 auto;padding:0; text-align:center;'>";
                String strCLOSE = "</body></html>";

                InputStream is = httpConnection.getInputStream();
                String adString = inputStreamToString(is).toString();

                aMobileAd.setAdHTML(strHeader + strBODY + adString + strCLOSE);

		    }


		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is a subclass of IOException, so this clause must stay ahead
			// of the IOException one. It is the only failure that puts a marker in adHTML instead
			// of leaving it null.
			Log.w(TAG, e);
            aMobileAd.setAdHTML("<!-- CONNECTION TIMEOUT -->");
		} catch (MalformedURLException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
		    // Runs after both success and failure, so the connection is released either way.
		    if( httpConnection != null ) {
		        httpConnection.disconnect();
		    }
		}

        return aMobileAd;
    }

    /**
     * readLine strips line terminators, so lines are joined with no newline between them. A read
     * error partway through returns the text read so far.
     */
    private StringBuilder inputStreamToString(InputStream is) {

        String line = "";
        StringBuilder adHTMLString = new StringBuilder();

        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
        try {
            while ((line = rd.readLine()) != null) {
                adHTMLString.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return adHTMLString;
    }

    @Override
    protected void onPostExecute(MobileAd aMobileAd) {

        super.onPostExecute(aMobileAd);

        // Runs on the main thread after doInBackground returns, so the listener may touch views
        // directly.
        if(mCompleteListener != null){
            mCompleteListener.onTaskComplete(aMobileAd);
        }
    }

}
