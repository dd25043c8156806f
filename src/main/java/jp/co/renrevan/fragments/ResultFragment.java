/*
 * Shows a server-built measurement result page in a WebView and lets the user share a JPEG
 * snapshot of it. onActivityCreated builds the request URL from the public static measurement
 * strings and the stored prefecture, so callers must set those fields before the fragment's
 * activity is created. Pages under the measure_result path are fetched with an empty POST, whether
 * loaded first or followed as links; every other page uses GET. The print button is shown only on
 * the advice page, and tapping it captures the WebView and opens a share chooser. The static
 * instance is registered in onActivityCreated and cleared in onDestroy.
 */
package jp.co.renrevan.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.lorretia.utils.Obfuscate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

public class ResultFragment extends Fragment implements View.OnClickListener{

    private static ResultFragment instance;
    private WebView webviewData;
    private ProgressBar progressBar;
    String fUrl;
    public static String sports_id = "";
    public static String middle_scalene_muscle_r = "";
    public static String middle_scalene_muscle_l = "";
    public static String side_chest_r = "";
    public static String side_chest_l = "";
    public static String snuff_box_r = "";
    public static String snuff_box_l = "";
    public static String patellar_ligament_r = "";
    public static String patellar_ligament_l = "";
    public static String medial_malleolus_back_r = "";
    public static String medial_malleolus_back_l = "";
    static final int REQUEST_CAPTURE_IMAGE = 100;
    private Button btnPrint;

    /**
     * Returns the fragment last attached through onActivityCreated, until it is destroyed.
     * Otherwise it returns a new, unattached fragment that is not stored in instance.
     */
    public static ResultFragment optInstance() {
        return (instance != null) ? instance : new ResultFragment();
    }

    /**
     * Attaches an empty Bundle so that getArguments() returns a Bundle rather than null.
     */
    public static ResultFragment newInstance() {
        ResultFragment fragment = new ResultFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    /**
     * This is posted through a Handler, so it runs after the current message. It also replaces
     * progressBar.
     */
    private Runnable loadProgressBar() {
        return new Runnable() {
            @Override
            public void run() {
                progressBar = (ProgressBar)getView().findViewById(R.id.pbData);
                progressBar.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Calendar months are zero-based, hence the +1. Fields are not zero-padded, and two captures
     * within the same second get the same name, so the second write replaces the first file.
     */
    protected String getPicFileName() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "_" +
                (c.get(Calendar.MONTH) + 1) + "_" +
                c.get(Calendar.DAY_OF_MONTH) + "_" +
                c.get(Calendar.HOUR_OF_DAY) + "_" +
                c.get(Calendar.MINUTE) + "_" +
                c.get(Calendar.SECOND) + ".jpg";
    }

    /**
     * The bitmap takes the picture's intrinsic size at 4 bytes per pixel. A zero-sized picture
     * makes createBitmap throw, which printContent catches.
     */
    private static Bitmap pictureDrawable2Bitmap(Picture picture) {
        PictureDrawable pictureDrawable = new PictureDrawable(picture);
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                pictureDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());

        return bitmap;
    }

    /**
     * Renders the whole captured page, not just the visible part, compresses it as JPEG at quality
     * 80 in memory, and writes it to the public Pictures directory. It then hands a file Uri to
     * whichever app handles ACTION_SEND. Any failure at any step is only logged to the server with
     * a "Print:" prefix, and the user sees nothing.
     */
    protected void printContent() {
        try {
            Picture picture = webviewData.capturePicture();
            Bitmap b = pictureDrawable2Bitmap(picture);

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
            byte[] imageInByte = outStream.toByteArray();

            File path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            // The return value is ignored, so a directory that already exists does not stop the
            // write.
            path.mkdirs();
            File picFile = new File(path, getPicFileName());
            FileOutputStream fos = new FileOutputStream(picFile);
            // The finally block closes the stream even when the write throws. The exception still
            // reaches the outer catch, so no share is started.
            try {
                fos.write(imageInByte);
            } finally {
                fos.close();
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(picFile));
            startActivity(shareIntent);
        } catch (Exception e) {
            Logger.LogServer("Print:" + e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points to this fragment, so a newer
        // fragment registered in the meantime is kept.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the print button is wired to this listener; clicks from any other view are ignored.
        if (v.getId() == R.id.btnPrint) {
            printContent();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the action bar title and marks the third navigation entry as selected.
        NavigationList.SetActionBar(R.string.TAG_RESULT);
        NavigationList.SetSelectedItem(2);
        instance = this;

        new Handler().post(loadProgressBar());

        btnPrint = (Button) getView().findViewById(R.id.btnPrint);
        btnPrint.setOnClickListener(this);
        // Stays hidden until onPageFinished reports the advice page.
        btnPrint.setVisibility(View.GONE);
        // init
        webviewData = (WebView) getView().findViewById(R.id.webviewDataMeasurement);
        WebSettings settings = webviewData.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each visit fetch fresh results from the network.
        webviewData.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webviewData.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Cookies are synced before any URL is loaded, so the first request already carries them.
        CookieStoreHelper.SyncYourCookies(webviewData);

        // The argument order must match the placeholders in DATA_RESULT_URL: patient criteria, two
        // sports ids, prefecture, then five right/left pairs of measurement strings. Any of these
        // may still be empty strings.
        fUrl = String.format(HTTPHelper.DATA_RESULT_URL, HTTPHelper.PATIENT_CRITERIA, HTTPHelper.SPORTS_ID_ONE, HTTPHelper.SPORTS_ID_TWO, PreferenceValues.getPrefecture(),
                middle_scalene_muscle_r, middle_scalene_muscle_l, side_chest_r, side_chest_l, snuff_box_r, snuff_box_l, patellar_ligament_r,
                patellar_ligament_l, medial_malleolus_back_r, medial_malleolus_back_l);
        System.out.println("RESULT URL"+fUrl);
        webviewData.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the WebView from loading the link itself, because this code
                // reloads it. This branch matches the one used for the first load.
                if (url.contains("/appweb/patient/measure_result")) {
                    System.out.println("POST URL OVERRIDE");
                    webviewData.postUrl(url, new byte[0]);
                } else {
                    System.out.println("LOAD GET");
                    webviewData.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE hides the bar but keeps its layout space. This relies on progressBar
                // having been set by the runnable posted earlier.
                progressBar.setVisibility(View.INVISIBLE);
                // This is an exact string match, so the advice URL with a query string or a
                // trailing slash leaves the button hidden.
                if (url.equals(HTTPHelper.PATIENT_ADVICE_URL)) {
                    btnPrint.setVisibility(View.VISIBLE);
                } else {
                    btnPrint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error, including one for a sub-resource, opens the same network error
                // dialog.
                NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
                                                  String host, String realm) {
                // Credentials built from the HTTPHelper values are sent only when the challenge
                // comes from BASE_URL's host. Challenges from any other host are cancelled.
                if (host.equals(Uri.parse(HTTPHelper.BASE_URL).getHost()))
                    handler.proceed(Obfuscate.AESDecoder(HTTPHelper.URL_USERNAME), Obfuscate.AESDecoder(HTTPHelper.URL_PASSWORD));
                else
                    handler.cancel();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the load, so no page with a certificate problem is
                // shown.
                handler.cancel();
            }
        });

        // This calls the static helper in NetworkConnectionHelper, not this class's
        // isValidResponse. If the check fails, the error dialog is shown and no page is loaded.
        if (NetworkConnectionHelper.isValidResponse(fUrl)) {
            if (fUrl.contains("/appweb/patient/measure_result")) {
                System.out.println("POST URL OVERRIDE");
                webviewData.postUrl(fUrl, new byte[0]);
            } else {
                System.out.println("LOAD GET");
                webviewData.loadUrl(fUrl);
            }
        } else {
            NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,R.string.networkErrorMsg, false, R.drawable.ic_action_warning);
        }



    }


    /**
     * Runs getHttpResponse for fUrl on an AsyncTask thread, but .get() blocks the calling thread
     * until it finishes. An interruption or an exception in the task leaves the result false.
     */
    public boolean isValidResponse(){

        boolean isValid = false;
        try {
            isValid =  new AsyncTask<Void,Void,Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    return NetworkConnectionHelper.getHttpResponse(fUrl);
                }
            }.execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


        return isValid;
    }

}
