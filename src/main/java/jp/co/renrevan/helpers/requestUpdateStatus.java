/*
 * Runs a database update in the background through KineticDataAccess, using the second and third
 * task arguments, then prints the response on completion.
 */
package jp.co.renrevan.helpers;

import android.os.AsyncTask;

import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.kineticforumapp.MainActivity;

class requestUpdateStatus extends AsyncTask<String, String, String> {
    KineticDataAccess newsDA;
    String response = "";
    @Override
    protected String doInBackground(String... params) {
        newsDA = new KineticDataAccess(MainActivity.getContext());
        System.out.println("UPDATING STATUS");
        // Callers must pass at least three strings, since indexes 1 and 2 are read; the first
        // argument is never used here.
        newsDA.update(params[1],params[2]);

        return response;
    }
    @Override
    protected void onPostExecute(String result) {

        System.out.println("RESPONSE:" + response);

    }
}
