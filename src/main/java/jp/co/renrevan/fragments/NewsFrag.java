/*
 * Shows the news list, filling it from the local database first and from the server on demand. On
 * start, initializeAdapter runs LoadOfflineNews. If the database returns an empty list, that task
 * starts LoadNews, which fetches page 1, replaces the stored entries and rebuilds the adapter.
 * Pull-to-refresh runs reloadNews, which checks connectivity before calling LoadNews. Reaching the
 * end of the list calls loadData, which runs LoadMoreData for page NUMPAGE and appends the result.
 * All loaders share newsList, the static newsListView and endlessAdapter, and NUMPAGE, and
 * loadStopper cancels a LoadNews still running after the timeout.
 */
package jp.co.renrevan.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.renrevan.adapters.EndlessNewsAdapter;
import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.customrss.Feed;
import jp.co.renrevan.customrss.FeedMessage;
import jp.co.renrevan.customrss.JSONNewsParser;
import jp.co.renrevan.customviews.CustomSwipeRefreshLayout;
import jp.co.renrevan.customviews.EndlessNewsListView;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.CookieStoreHelper;
import jp.co.renrevan.helpers.CustomHttpClient;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.JSONHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.NewsEntry;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.json.JSONArray;

/**
 * Implementing EndlessNewsListView.EndlessListener makes loadData the callback the list view
 * invokes; Initialize registers this fragment through setListener.
 */
public class NewsFrag extends Fragment implements EndlessNewsListView.EndlessListener {

    private CustomSwipeRefreshLayout refresher;
    private LinearLayout loader;
    private ProgressBar progressBar;
    private TextView label;
    /**
     * onPreExecute multiplies this by 1000 for Handler.postDelayed, so 30 gives a 30000 ms delay
     * before loadStopper runs.
     */
    private int loadTimeOutInSeconds = 30;
    private ImageView notif;

    /**
     * LoadNews always fetches page 1, so the page counter goes back to 2 and the next load-more
     * after a refresh asks for page 2 instead of continuing from an old page.
     */
    private SwipeRefreshLayout.OnRefreshListener refresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            NUMPAGE = 2;
            // Posting to the refresher runs reloadNews on the UI thread after the current event
            // finishes, so the spinner and loader views are changed from the main thread.
            refresher.post(reloadNews);
        }
    };

    private Runnable reloadNews = new Runnable() {
        @Override
        public void run() {
            refresher.setRefreshing(true);
            // When offline, a dialog and a toast are shown instead of loading, the spinner stops
            // and the current list is left untouched.
            if (!NetworkConnectionHelper.isConnectionAvailable(getActivity())) {
                NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.dialogNoInternet, false, R.drawable.ic_action_warning);
                Toast.makeText(MainActivity.getContext(), R.string.latestAnnouncementOffline, Toast.LENGTH_LONG).show();
                refresher.setRefreshing(false);
            } else {
                LoadNews();
            }
        }
    };

    /**
     * Initialize hooks this to the refresher's action-down event and setDefaultHeader to
     * action-up, so the action bar shows the refresh title only while the user is pulling.
     */
    private Runnable setReloadingHeader = new Runnable() {
        @Override
        public void run() {
            NavigationList.SetActionBar(R.string.TAG_REFRESH);
        }
    };

    private Runnable setDefaultHeader = new Runnable() {
        @Override
        public void run() {
            NavigationList.SetActionBar(R.string.TAG_NEWS);
        }
    };

    /**
     * These statics outlive any single fragment instance, so initializeAdapter can find an adapter
     * left by an earlier instance and reattach it instead of starting from nothing.
     */
    public static EndlessNewsListView newsListView;
    public static EndlessNewsAdapter endlessAdapter;
    private static Feed feed = null;
    private static Context ActivityContext;
    private static NewsFrag instance;
    /**
     * The list every loader fills and every adapter is built over; LoadOffline and LoadNews each
     * replace it with a new empty list before starting their task.
     */
    private ArrayList<NewsEntry> newsList;
    ArrayList<NewsEntry> entriesAdapter = new ArrayList<NewsEntry>();
    private LoadNews loadNews;
    private LoadOfflineNews loadoffline;
    NewsEntry newsEntry;

    /**
     * Runs loadTimeOutInSeconds after LoadNews starts (30 s, so 30000 ms). It acts only if that
     * task is still RUNNING: it cancels the task, shows the error state, re-enables
     * pull-to-refresh, which onPreExecute had disabled, and stops the refresh spinner.
     */
    private Runnable loadStopper = new Runnable() {
        @Override
        public void run() {
            if (loadNews.getStatus().equals(AsyncTask.Status.RUNNING)) {
                loadNews.cancel(true);
                progressBar.setVisibility(View.GONE);
                notif.setVisibility(View.VISIBLE);
                label.setText(getString(R.string.lblLoadingErrorNews));
                if (!refresher.isEnabled())
                    refresher.setEnabled(true);
                refresher.setRefreshing(false);
            }
        }
    };

    private WeakReference<LoadNews> asyncTaskWeakRef;
    private WeakReference<LoadOfflineNews> asyncTaskWeakRefOffline;
    /**
     * Next page LoadMoreData requests; each fetch reads it and then increments it, so successive
     * load-more calls ask for 2, 3, 4 and so on.
     */
    int NUMPAGE = 2;

    /**
     * Returns the fragment most recently recorded in onActivityCreated, or a new unattached one if
     * none has been recorded yet.
     */
    public static NewsFrag optInstance() {
        return instance != null ? instance : new NewsFrag();
    }

    /**
     * Attaches an empty argument Bundle; none of the shown code reads from it.
     */
    public static NewsFrag newInstance() {
        NewsFrag fragment = new NewsFrag();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Created in initializeAdapter before either loader runs; both loader tasks and the click
     * listener use it, and it is static so the static deleteNewsEntries runnable can reach it.
     */
    static KineticDataAccess newsDA;
    private static Runnable deleteNewsEntries = new Runnable() {
        @Override
        public void run() {
            System.out.println("deleting entries");
            newsDA.deleteEntries();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Recording the instance here, once the activity exists, is what lets optInstance return
        // the attached fragment.
        instance = NewsFrag.this;
        NavigationList.SetActionBar(R.string.TAG_NEWS);
        NavigationList.SetSelectedItem(0);

        // getView is non-null by this point because onCreateView has already returned the inflated
        // layout.
        Initialize(getView());

    }

    /**
     * Finds the loader views, wires pull-to-refresh and the header hooks, checks the sensor limit,
     * and attaches whatever static adapter exists. On first creation that adapter is still null;
     * onStart fills it afterwards.
     */
    private void Initialize(View v) {
        ActivityContext = getActivity();

        refresher = (CustomSwipeRefreshLayout) v.findViewById(R.id.srlNewsRefresher);
        loader = (LinearLayout) v.findViewById(R.id.llLoader);
        progressBar = (ProgressBar) v.findViewById(R.id.pbLoader);
        label = (TextView) v.findViewById(R.id.lblLoaderStatus);
        notif = (ImageView) v.findViewById(R.id.imgLoaderNotification);

        newsListView = (EndlessNewsListView) getView().findViewById(R.id.lsvNewsEntries);

        refresher.setOnRefreshListener(refresh);
        refresher.canChildScrollUp();
        refresher.setColorSchemeResources(R.color.swipeview_shade_light, R.color.swipeview_shade_medlight,
                R.color.swipeview_shade_meddark, R.color.swipeview_shade_dark);
        refresher.setOnActionDown(setReloadingHeader);
        refresher.setOnActionUp(setDefaultHeader);
        alertUsedSensor();
        newsListView.setLoadingView(R.layout.loading_layout);
        newsListView.setAdapter(endlessAdapter);
        newsListView.setListener(this);
    }

    /**
     * A zero delay still queues the check behind the current message, so it runs after
     * onActivityCreated returns. When the stored sensor count reaches
     * KineticDeviceHelper.SENSOR_MAX_USE, it sets the global flag and shows a warning dialog. Two
     * seconds later it posts the device data.
     */
    private void alertUsedSensor() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PreferenceValues.getUsedSensorCount() >= KineticDeviceHelper.SENSOR_MAX_USE) {
                    KineticDeviceHelper.isSensorMax = true;
                    NetworkConnectionHelper.notifDialog(ActivityContext, R.string.dialogTitle, R.string.dialogSensorMessage, false, R.drawable.ic_action_warning);
                    // The execute arguments are ordered for postDeviceData: the URL format string
                    // first, then the five values substituted into it.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            //post used device info
                            new postDeviceData().execute(HTTPHelper.DEVICE_INFO_URL, Configs.CLINIC_ID, PreferenceValues.getDeviceSerial(), PreferenceValues.getSensorSerial(), PreferenceValues.getUsedDevicesStartDate(), String.valueOf(PreferenceValues.getUsedSensorCount()));
                        }
                    }, 2000);
                }
            }
        }, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment reattaches the existing adapter
        // rather than reloading from the server.
        initializeAdapter();
    }

    /**
     * Covers three cases. With no adapter, it loads offline. With an adapter but no newsList, as
     * in a new instance after the statics survived, it starts an offline load and reattaches the
     * old adapter right away; the task later swaps in a new one. With both present, it only
     * reattaches and shows the list.
     */
    private void initializeAdapter() {

        if (endlessAdapter != null) {

            if (newsList == null) {
                newsDA = new KineticDataAccess(this.getActivity());
                LoadOffline();
            }

            newsListView.setLoadingView(R.layout.loading_layout);
            newsListView.setAdapter(endlessAdapter);

            newsListView.setOnItemClickListener(new NewsEntryClickListener());

            newsListView.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);

        } else {
            newsDA = new KineticDataAccess(this.getActivity());
            LoadOffline();
        }
    }

    /**
     * Each call starts a separate LoadMoreData task; the page it fetches comes from NUMPAGE at the
     * time its background work runs.
     */
    @Override
    public void loadData() {
        System.out.println("LOAD MORE DATA...");
        new LoadMoreData().execute();
    }

    /**
     * Clears newsList, detaches the adapter and starts the offline task only when the list view
     * has no child views; any exception thrown by execute is sent to the server log with its
     * message.
     */
    private void LoadOffline() {
        newsList = new ArrayList<NewsEntry>();
        newsListView.setAdapter(null);
        loadoffline = new LoadOfflineNews(this);
        asyncTaskWeakRefOffline = new WeakReference<NewsFrag.LoadOfflineNews>(loadoffline);
        if (newsListView.getChildCount() == 0) {
            try {
                loadoffline.execute();
                System.out.println("OFFLINE EXECUTED");
            } catch (Exception e) {
                Logger.LogServer("[LOFFN]" + e.getMessage().toString());
            }
        }
    }

    /**
     * Same setup as LoadOffline but for the server task. The new task is stored in loadNews, which
     * is where loadStopper later checks its status.
     */
    private void LoadNews() {

        newsList = new ArrayList<NewsEntry>();
        newsListView.setAdapter(null);
        loadNews = new LoadNews(this);
        asyncTaskWeakRef = new WeakReference<NewsFrag.LoadNews>(loadNews);
        if (newsListView.getChildCount() == 0) {
            try {
                loadNews.execute();
                System.out.println("ONLINE EXECUTED");
            } catch (Exception e) {
                Logger.LogServer("[NF]" + e.getMessage().toString());
            }
        }
    }

    /**
     * Fetches one further page and appends it. The background half only builds the page's entries;
     * onPostExecute adds them to newsList on the UI thread.
     */
    private class LoadMoreData extends AsyncTask<Void, Void, ArrayList<NewsEntry>> {

        private Feed feed = null;
        private boolean isFeedEmpty = false;

        @Override
        protected ArrayList<NewsEntry> doInBackground(Void... params) {
            System.out.println("LOADING MORE DATA...");
            feed = null;

            // Post-increment uses the current page in the URL and advances the counter at once.
            // The counter moves on whether or not the fetch below succeeds.
            String nUrl = String.format(HTTPHelper.NEWS_URL, Configs.CLINIC_ID, NUMPAGE++);
            System.out.println("FORMATTED NEWS URL:" + nUrl);

            try {

                ArrayList<NewsEntry> newNewsList = new ArrayList<NewsEntry>();
                //load JsonArray from server
                JSONArray jArray = JSONHelper.getJSONFromUrl(nUrl, getActivity().getApplicationContext());
                //instatiate parser
                JSONNewsParser jparser = new JSONNewsParser();
                //parse JsonArray to Feed

                if (jArray != null) {
                    feed = jparser.readFeed(jArray);
                    isFeedEmpty = false;
                } else {
                    //feed is null
                    isFeedEmpty = true;
                }
            } catch (Exception e) {
                Logger.LogServer(e);
                isFeedEmpty = true;
            }

            ArrayList<NewsEntry> list;
            if (!isFeedEmpty) {
                // The page is read into its own list here; onPostExecute appends it to the shared
                // newsList on the UI thread and rebuilds the adapter over the whole list, so earlier
                // pages stay on screen.
                list = new ArrayList<NewsEntry>();
                for (FeedMessage messages : feed.getMessages()) {
                    list.add(new NewsEntry(messages.getNewsID(), messages.getTitle(), messages.getPubDate(),
                            messages.getDescription(), messages.getDetails(), messages.getStatus(), messages.getLink(), messages.getPriority()));
                }
            } else {
                list = null;
            }

            return list;
        }


        @Override
        protected void onPostExecute(ArrayList<NewsEntry> result) {
            super.onPostExecute(result);

            // A null or empty page leaves newsList and the adapter untouched.
            if ((result != null) && (result.size() != 0)) {
                newsList.addAll(result);

                System.out.println("ADDING DATA...");
                System.out.println("ADDING DATA..." + result.size());
                System.out.println("ADDING DATA..." + newsListView.getChildCount());

                // At least 20 entries in this page sets EndlessNewsListView.isLoading to false; a
                // shorter page, for example 12 entries, sets it to true.
                if (result.size() >= 20) {
                    EndlessNewsListView.isLoading = false;
                } else {
                    EndlessNewsListView.isLoading = true;
                }

                // A new adapter is built over the whole newsList and set on the list, and the
                // unread count in the navigation is recalculated from it.
                endlessAdapter = new EndlessNewsAdapter(MainActivity.getContext(), R.layout.item_news, newsList);
                newsListView.setAdapter(endlessAdapter);
                newsListView.setOnItemClickListener(new NewsEntryClickListener());
                endlessAdapter.notifyDataSetChanged();
                NavigationList.SetNewsNotifCount(endlessAdapter.getUnreadCount());


            }
            isFeedEmpty = true;
        }

    }

    /**
     * Loads page 1 from the server and stores it in the database as the new offline copy. It holds
     * a weak reference to the fragment.
     */
    private class LoadNews extends AsyncTask<Void, Void, ArrayList<NewsEntry>> {

        private WeakReference<NewsFrag> fragmentWeakRef;
        private Feed feed = null;

        private LoadNews(NewsFrag f) {
            this.fragmentWeakRef = new WeakReference<NewsFrag>(f);
        }

        @Override
        protected void onPreExecute() {
            // Pull-to-refresh is disabled for the duration of the load, the loader replaces the
            // list, and loadStopper is scheduled to cancel the task if it is still running after
            // the timeout.
            refresher.setEnabled(false);
            loader.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            notif.setVisibility(View.GONE);
            label.setText(getString(R.string.lblLoadingNews));
            newsListView.setVisibility(View.GONE);
            new Handler().postDelayed(loadStopper, loadTimeOutInSeconds * 1000);
        }

        @Override
        protected ArrayList<NewsEntry> doInBackground(Void... params) {
            System.out.println("DOBACKGROUND LOAD ONLINE NEWS");

            // The first page is requested as the string "1"; later pages come from LoadMoreData
            // through NUMPAGE.
            String nUrl = String.format(HTTPHelper.NEWS_URL, Configs.CLINIC_ID, "1");
            System.out.println("FORMATTED NEWS URL:" + nUrl);
            try {

                ArrayList<NewsEntry> newNewsList = new ArrayList<NewsEntry>();
                //load JsonArray from server
                JSONArray jArray = JSONHelper.getJSONFromUrl(nUrl, getActivity().getApplicationContext());
                //instatiate parser
                JSONNewsParser jparser = new JSONNewsParser();
                //parse JsonArray to Feed
                feed = jparser.readFeed(jArray);
            } catch (Exception e) {
                Logger.LogServer(e);
            }

            ArrayList<NewsEntry> list;
            if (feed != null) {
                // Stored entries are deleted before page 1 is saved. As a result, the offline copy
                // read by LoadOfflineNews holds only the latest first page; pages added by
                // LoadMoreData are never saved.
                newsDA.deleteEntries();
                for (FeedMessage messages : feed.getMessages()) {
                    newsEntry = new NewsEntry(messages.getNewsID(), messages.getTitle(), messages.getPubDate(), messages.getDescription(), messages.getDetails(), messages.getStatus(),
                            messages.getLink(), messages.getPriority());
                    newsList.add(newsEntry);
                    newsDA.save(HTTPHelper.NEWS_READER, newsEntry);
                }
                // The result is the shared newsList itself, so onPostExecute builds its adapter
                // over the same list object.
                list = newsList;
            } else {
                list = null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<NewsEntry> result) {

            super.onPostExecute(result);

            if (result != null) {
                // Same threshold as LoadMoreData: 20 or more entries sets isLoading to false;
                // fewer entries sets it to true.
                if (result.size() >= 20) {
                    EndlessNewsListView.isLoading = false;
                } else {
                    EndlessNewsListView.isLoading = true;
                }

                endlessAdapter = new EndlessNewsAdapter(MainActivity.getContext(), R.layout.item_news, newsList);

                newsListView.setLoadingView(R.layout.loading_layout);
                newsListView.setAdapter(endlessAdapter);

                newsListView.setOnItemClickListener(new NewsEntryClickListener());

                endlessAdapter.notifyDataSetChanged();
                NavigationList.SetNewsNotifCount(endlessAdapter.getUnreadCount());

                newsListView.setVisibility(View.VISIBLE);
                loader.setVisibility(View.GONE);
            } else {
                // On a null result the list stays hidden, and the loader switches from the spinner
                // to the error icon and message.
                progressBar.setVisibility(View.GONE);
                notif.setVisibility(View.VISIBLE);
                label.setText(getString(R.string.lblLoadingErrorNews));
            }

            // Both branches end here, so pull-to-refresh is re-enabled and the spinner stopped
            // after success and after failure alike.
            refresher.setEnabled(true);
            if (refresher.isRefreshing())
                refresher.setRefreshing(false);
        }
    }

    /**
     * Fills newsList from the database. If the database has no entries, it falls back to LoadNews.
     */
    private class LoadOfflineNews extends AsyncTask<Void, Void, ArrayList<NewsEntry>> {

        private final WeakReference<NewsFrag> offlineWeakRef;
        private Feed feed = null;

        public LoadOfflineNews(NewsFrag nf) {
            offlineWeakRef = new WeakReference<NewsFrag>(nf);
        }

        @Override
        protected ArrayList<NewsEntry> doInBackground(Void... params) {
            ArrayList<NewsEntry> list = null;
            System.out.println("GETTING OFFLINE ENTRIES...");
            // When the database returns a null feed, the task returns null; onPostExecute then
            // sets newsList to null and neither shows entries nor starts an online load.
            feed = newsDA.getEntries();

            if (feed != null) {
                for (FeedMessage messages : feed.getMessages()) {
                    newsList.add(new NewsEntry(messages.getNewsID(), messages.getTitle(), messages.getPubDate(),
                            messages.getDescription(), messages.getDetails(), messages.getStatus(), messages.getLink(), messages.getPriority()));
                }
                list = newsList;
            } else {
                System.out.println("NO OFFLINE ENTRIES...");
            }

            return list;
        }


        @Override
        protected void onPostExecute(ArrayList<NewsEntry> result) {

            // The result is applied only while the fragment is still reachable through the weak
            // reference.
            if (offlineWeakRef.get() != null) {
                newsList = result;

                if (result != null) {
                    if (result.size() != 0) {

                        // Same threshold rule as the online loaders: 20 or more entries sets
                        // isLoading to false; fewer sets it to true.
                        if (result.size() >= 20) {
                            EndlessNewsListView.isLoading = false;
                        } else {
                            EndlessNewsListView.isLoading = true;
                        }

                        endlessAdapter = new EndlessNewsAdapter(MainActivity.getContext(), R.layout.item_news, newsList);

                        newsListView.setLoadingView(R.layout.loading_layout);
                        newsListView.setAdapter(endlessAdapter);

                        newsListView.setOnItemClickListener(new NewsEntryClickListener());

                        NavigationList.SetNewsNotifCount(endlessAdapter.getUnreadCount());

                        newsListView.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    } else {
                        // An empty stored list shows a toast and goes straight to LoadNews,
                        // without the connectivity check reloadNews performs.
                        Toast.makeText(MainActivity.getContext(), R.string.noOfflineNewsMessage, Toast.LENGTH_LONG).show();
                        System.out.println("LOADING ONLINE....");
                        LoadNews();
                    }
                }
            }

        }

    }

    /**
     * The position passed to onItemClick indexes both the adapter and newsList, because every
     * adapter here is built over newsList in the same order.
     */
    private class NewsEntryClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NewsEntry entry = endlessAdapter.getItem(position);
            // Marking the entry read and recalculating the unread count updates the navigation
            // badge before the detail dialog opens; the adapter is then rebuilt over newsList.
            entry.setReadStatus(true);
            endlessAdapter.notifyDataSetChanged();
            NavigationList.SetNewsNotifCount(endlessAdapter.getUnreadCount());
            endlessAdapter = new EndlessNewsAdapter(MainActivity.getContext(), R.layout.item_news, newsList);
            newsListView.setAdapter(endlessAdapter);
            endlessAdapter.notifyDataSetChanged();


            // Holds the request URL, the reader constant and the clicked entry's news ID. They go
            // to webDialog together with newsDA, which uses them as it needs.
            String[] params = new String[]{"http://203.0.113.10/saveread", HTTPHelper.NEWS_READER, newsList.get(position).getNewsID()};

            NetworkConnectionHelper.webDialog(getActivity(), R.layout.dialog_newsdetails,
                    newsList.get(position).getTitle(),
                    newsList.get(position).getUri().toString(), params, newsDA);

        }

    }

    /**
     * Static, so the task holds no reference to the fragment. params[0] is a format string whose
     * five placeholders are filled from params[1] to params[5].
     */
    private static class postDeviceData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            System.out.println(params[0]);
            String newUrl = params[0];
            // The values are substituted in order: clinic ID, device serial, sensor serial, start
            // date and used sensor count.
            newUrl = String.format(newUrl, params[1], params[2], params[3], params[4], params[5]);
            System.out.println("New url:" + newUrl);

            HttpClient client = CustomHttpClient.getNewHttpClient();
            HttpPost httpPost = new HttpPost(newUrl);
            httpPost.addHeader("Authorization", HTTPHelper.BASIC_AUTH);


            HttpResponse response = null;
            try {
                // Logged-in users send the shared cookie store with the request through the
                // context's cookie store attribute. Guests post without cookies.
                if (!Configs.isGuest) {
                    BasicHttpContext localContext = new BasicHttpContext();
                    localContext.setAttribute(ClientContext.COOKIE_STORE, CookieStoreHelper.cookieStore);

                    response = client.execute(httpPost, localContext);
                } else {
                    response = client.execute(httpPost);
                }

                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                System.out.println("POST DEVICE STATUS:" + statusCode);
                // Only status 200 counts as success; any other code is logged as a failure.
                // Protocol and IO exceptions are printed, and the task returns null in every case.
                if (statusCode == 200) {
                    response.getEntity();

                } else {
                    Log.e("==>", "Failed to download file");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

        }
    }

}
