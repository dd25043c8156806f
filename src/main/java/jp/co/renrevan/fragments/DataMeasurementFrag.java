/*
 * Runs a ten-value measurement screen. Right and left readings for five body sites arrive one at a
 * time, either from a USB sensor read on a background task or, when no matching sensor is found,
 * from a loopback TCP server, and they fill a fixed queue of text boxes. Most state is static and
 * is shared by the UI thread, those background tasks and an alarm broadcast that ends each
 * measuring window. Each computed reading is posted to recieveMessageFromSocket, which stores it,
 * advances the queue and recolours each right/left pair through compareValues. A filled box can be
 * tapped to re-measure it, and a complete set can be saved locally, reloaded, or passed to
 * ResultFragment.
 */
package jp.co.renrevan.fragments;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;

import jp.co.renrevan.adapters.SportsAdapter;
import jp.co.renrevan.commons.Logger;
import jp.co.renrevan.commons.Utilities;
import jp.co.renrevan.dbhelpers.KineticDataAccess;
import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.device.helper.SoundManager;
import jp.co.renrevan.device.helper.UsbUtil;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.HTTPHelper;
import jp.co.renrevan.helpers.JSONHelper;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.humanparts.helpers.HumanParts;
import jp.co.renrevan.humanparts.helpers.HumanPartsLabel;
import jp.co.renrevan.humanparts.helpers.MalleolusBackL;
import jp.co.renrevan.humanparts.helpers.MalleolusBackR;
import jp.co.renrevan.humanparts.helpers.PatellarLigamentL;
import jp.co.renrevan.humanparts.helpers.PatellarLigamentR;
import jp.co.renrevan.humanparts.helpers.ScaleneL;
import jp.co.renrevan.humanparts.helpers.ScaleneR;
import jp.co.renrevan.humanparts.helpers.SideChestL;
import jp.co.renrevan.humanparts.helpers.SideChestR;
import jp.co.renrevan.humanparts.helpers.SnuffBoxL;
import jp.co.renrevan.humanparts.helpers.SnuffBoxR;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.DataMeasurementItem;
import jp.co.renrevan.models.DataMeasurementRecords;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, flags and the shared reading lists are static fields, so a second instance of this
 * fragment would overwrite the references and state of the first one.
 */
public class DataMeasurementFrag extends Fragment {

    /**
     * The bundle stays empty. All setup happens later in onActivityCreated, not from arguments.
     */
    public static DataMeasurementFrag newInstance() {
        DataMeasurementFrag fragment = new DataMeasurementFrag();
        Bundle bundle = new Bundle();

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the cached static instance when it is non-null, otherwise a new fragment with no
     * arguments.
     */
    public static DataMeasurementFrag optInstance() {
        return instance != null ? instance : new DataMeasurementFrag();
    }

    /********************************************************************************
     * INIT (VARIABLES/UI/BUTTONS)
     ********************************************************************************/
    //Main Instance
    private static DataMeasurementFrag instance;

    //TextViews
    public static TextView sportsDialog, patientNameLbl, tvSnuffBoxR, tvSnuffBoxL, tvSideChestR,
            tvSideChestL;
    public static TextView tvMidScaleneR = null;
    public static TextView tvMidScaleneL, tvPatellarLigamentL,
            tvPatellarLigamentR, tvMedialMalleolusBR, tvMedialMalleolusBL;
    /**
     * Debug readouts. tvDebugReceive shows the latest raw sensor value and tvCurrentThreshold
     * shows the active threshold; both are written by the showData runnable.
     */
    private static TextView tvDebugReceive, tvCurrentThreshold;

    //Buttons
    private static Button btnRestartCapture, btnSetThreshold, btnResetMeasure,
            btnSetWaitingToZero, btnTransmit, btnLoadMeasurements, btnSaveMeasurements;
    private Button btnCancel;

    //Main Initializer
    static TextView[] textBoxes;
    /**
     * Sports list adapters taken from MainActivity for the main and optional pickers. In guest
     * mode they are left unassigned.
     */
    SportsAdapter adapter, adapterOptional;
    public TextView firstInjuryLbl, lastVisitLbl, teachingCodeLbl, sportsDialogoptional;
    /**
     * Rows loaded by LoadPatientTask. Each row is a map with the keys fullname, measure_date,
     * illness_name and instruction_code_disp.
     */
    static ArrayList<HashMap<String, String>> patientInfo;

    //State and Methods for Result
    static MeasurementValues state;
    public static HumanParts HP;
    private ScaleneL scaleneL;
    private ScaleneR scaleneR;
    private SideChestR sideChestR;
    private SideChestL sideChestL;
    private SnuffBoxR snuffBoxR;
    private SnuffBoxL snuffBoxL;
    private PatellarLigamentR patLigamentR;
    private PatellarLigamentL patLigamentL;
    private MalleolusBackR medialMalBackR;
    private MalleolusBackL medialMalBackL;

    //Threshold
    private static Thread th;
    /**
     * While true, the USB loop treats readings at or below THRESHOLD as force until the measuring
     * window alarm fires, so a capture starts even with no pressure. It is set by the Set
     * Threshold button and cleared after each capture, after a low reading once the window has
     * passed, and after any reading error.
     */
    private static boolean isZeroThreshold = false;
    /**
     * A USB sample must be strictly greater than this level to start or extend a capture. It is
     * parsed from preferences in Initialize and shown by showData.
     */
    private static BigDecimal THRESHOLD;

    //OnModify
    public static boolean isModifying = false;
    /**
     * HumanPartsLabel constant of the box being re-measured. Each box's click listener sets it,
     * and the switch in recieveMessageFromSocket reads it.
     */
    private static int whichPart;

    //USB
    static UsbInterface intf;
    static ScheduledExecutorService executor;

    //Progress Dialog
    static ProgressDialog prepareDeviceDialog;

    //Adapter
    int originalSelectedSportsIndex;
    /**
     * Stored-measurements dialog. It is kept in a field so that reopening the list, as after a
     * delete, dismisses the previous dialog first.
     */
    Dialog dialogMeasurements;

    //Loader
    private LoadPatientTask loadInfo;
    private WeakReference<LoadPatientTask> patientWeakReference;

    //Entry
    static DataMeasurementItem entry;
    /**
     * Boxes still to fill, in measuring order: right then left for each site. The head is the next
     * box, while entry holds the box currently being filled. Example: right after StartProcess the
     * queue holds nine items and entry is the right scalene box.
     */
    static Queue<DataMeasurementItem> entryOrder = new LinkedList<>();

    //Resources
    static Context ctext;

    //Notification UI
    private static Drawable nonFlagBackground = null, flaggedBackground = null,
            flaggedEqualBackground = null, blueFlaggedBackground = null,
            pinkFlaggedBackground = null;
    /**
     * Host activity captured in Initialize. Static code uses it for receivers, dialogs, toasts and
     * sounds, so it must be set before startDevices runs.
     */
    private static Context ActivityContext;
    public static boolean isDataMeasurementPage = false, isActualDevice = true;
    /**
     * Per-site flags. isXEqual is true when the right and left readings match, and it blocks
     * transmission. isXDone stops compareValues from recolouring a pair once both sides were
     * compared; a re-measure of either box clears it.
     */
    private static boolean isMidScaleneEqual = false, isSideChestEqual = false,
            isSnuffBoxEqual = false, isPatellarEqual = false, isMedialEqual = false,
            isMidScaleneDone = false, isSideChestDone = false, isSnuffBoxDone = false,
            isMedialDone = false, isPatellarDone = false;

    //Handlers
    private static Handler socketHandler, usbHandler;

    //Socket
    public static boolean isRunning = true;
    /**
     * Listening socket of SocketManagerTask. It is static so stopRunning can close it, which makes
     * a pending accept throw and ends that task.
     */
    public static ServerSocket serverManager = null;
    /**
     * Current client connection. The task reads one message from it and then closes it.
     */
    private static Socket socketManager = null;
    /**
     * Latest computed reading as text with two decimals. A background task writes it before
     * posting recieveMessageFromSocket to the UI thread.
     */
    private static String recievedMessage = "";
    /**
     * Box being re-measured. The modify runnables write their labels and backgrounds to this view.
     */
    static TextView tvEntryModify;
    /**
     * Hex strings of collected readings. The USB task appends each sample while capturing and
     * averages them when the capture ends; the socket task appends every received value. Results,
     * Re-Capture and Cancel all clear it.
     */
    static ArrayList<String> list = new ArrayList();
    /**
     * Socket readings that were exactly 0000. The third one ends a socket measurement.
     */
    static ArrayList<String> listZero = new ArrayList();
    static int secondsCounter = 7;
    Random rand = new Random();
    private ServerSocket server = null;
    private Socket socket = null;
    String ret = "";

    //INIT
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_datameasurement, container, false);
    }

    /**
     * The view hierarchy exists by this point, so Initialize can look up views. The action bar
     * title and navigation selection are set first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        NavigationList.SetActionBar(R.string.TAG_DATAMEASUREMENT);
        NavigationList.SetSelectedItem(1);

        Initialize(getView());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            //UNREGISTER
            isZeroThreshold = false;
            // Receivers are removed first, which also closes an open USB connection through
            // stopUsb, before the flags and values are reset.
            unregisterDevicesRegister();
            // The flag is cleared only after unregistering, because stopUsb closes the connection
            // only while isDeviceOpened is still true.
            isDeviceOpened = false;
            resetValues();
            stopRunning();
            // The notification drawables are static and outlive this view. Detaching their
            // callbacks keeps them from referring to destroyed views.
            unbindDrawable(nonFlagBackground);
            unbindDrawable(flaggedBackground);
            unbindDrawable(flaggedEqualBackground);
            unbindDrawable(blueFlaggedBackground);
            unbindDrawable(pinkFlaggedBackground);
        } catch (Exception ex) {
            Logger.LogServer("onDestroyView", ex);
        }
    }

    /**
     * Undoes what detectSensor registered. The permission receiver is removed and the USB link
     * closed, then the window alarm is cancelled and its receiver removed. On a repeat call
     * unregisterReceiver throws for a receiver that is no longer registered; that exception is
     * logged and the remaining steps are skipped.
     */
    public void unregisterDevicesRegister() {
        try {
            if (objReceiver != null) {
                ActivityContext.unregisterReceiver(objReceiver);
                // stopUsb runs only when the permission receiver field is set, which detectSensor
                // does only after finding a matching sensor.
                stopUsb();
            }
            if (usbObjReceiver != null) {
                // The pending window alarm is cancelled before its receiver goes away.
                usbAM.cancel(usbPendingIntent);
                ActivityContext.unregisterReceiver(usbObjReceiver);
            }
        } catch (Exception ex) {
            Logger.LogServer("Unregister", ex);
        }
    }

    /**
     * Stops both reading loops and releases the wake lock when the screen leaves the foreground.
     * Receivers stay registered until onDestroyView.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            stopRunning();
            unbindDrawable(nonFlagBackground);
            unbindDrawable(flaggedBackground);
            unbindDrawable(flaggedEqualBackground);
            unbindDrawable(blueFlaggedBackground);
            unbindDrawable(pinkFlaggedBackground);
            releaseWakeLock();
        } catch (Exception ex) {
            Logger.LogServer("onPause", ex);
        }
    }

    /**
     * Final cleanup. The permission receiver is unregistered here only if the device is still
     * marked open, because onDestroyView has already cleared that flag in the usual order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            resetValues();
            stopRunning();
            unbindDrawable(nonFlagBackground);
            unbindDrawable(flaggedBackground);
            unbindDrawable(flaggedEqualBackground);
            unbindDrawable(blueFlaggedBackground);
            unbindDrawable(pinkFlaggedBackground);
            releaseWakeLock();
            if (objReceiver != null) {
                if (isDeviceOpened) {
                    ActivityContext.unregisterReceiver(objReceiver);
                    isDeviceOpened = false;
                    stopUsb();
                }
            }
            isDeviceOpened = false;

        } catch (Exception ex) {
            Logger.LogServer("onDestroy", ex);
        }
    }

    /**
     * Partial wake lock held from Initialize until onPause or onDestroy. It keeps the CPU running
     * so the reading loops and alarms continue while the screen is off.
     */
    private PowerManager.WakeLock pmWakeLock;

    /**
     * Each call creates and acquires a new lock with no timeout and overwrites the field.
     * releaseWakeLock can release only the lock stored last.
     */
    void setPowerMngr(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        pmWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KineticWakeLock");
        pmWakeLock.acquire();
    }

    /**
     * The isHeld check lets onPause and onDestroy both call this without a double release. If
     * setPowerMngr never ran, the null field throws and the exception is logged.
     */
    void releaseWakeLock() {
        try {
            if (pmWakeLock.isHeld()) {
                pmWakeLock.release();
            }
        } catch (Exception ex) {
            Logger.LogServer("PowerManager", ex);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stored values are cleared at stop and again at detach. Neither callback stops the
        // reading loops.
        resetValues();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resetValues();
    }

    /**
     * Clears values, stops both loops and warns the user. Measuring does not restart on its own
     * after this.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        resetValues();
        stopRunning();
        NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle,
                R.string.notifLowMemory, false, R.drawable.ic_action_warning);
    }

    /**
     * Loads each notification background once and caches it in a static field, so later views
     * reuse the same Drawable objects. The first one comes from the activity's resources and the
     * rest from MainActivity.getContext().
     */
    private void initializeDrawables() {
        //NOTIFICATIONS
        if (nonFlagBackground == null) {
            nonFlagBackground = getActivity().getResources().
                    getDrawable(R.drawable.bg_table_item_recieved_nonflagged);
        }
        if (flaggedBackground == null) {
            flaggedBackground = MainActivity.getContext().getResources().
                    getDrawable(R.drawable.bg_table_item_recieved_flagged);
        }
        if (flaggedEqualBackground == null) {
            flaggedEqualBackground = MainActivity.getContext().getResources().
                    getDrawable(R.drawable.bg_table_item_recieved_equalflagged);
        }
        if (blueFlaggedBackground == null) {
            blueFlaggedBackground = MainActivity.getContext().getResources().
                    getDrawable(R.drawable.bg_table_item_measuring_blueflagged);
        }
        if (pinkFlaggedBackground == null) {
            pinkFlaggedBackground = MainActivity.getContext().getResources().
                    getDrawable(R.drawable.bg_table_item_measuring_pinkflagged);
        }
    }

    //INITIALIZE
    private void Initialize(View v) {
        /////////// INIT /////////////
        ActivityContext = getActivity();
        // MeasurementValues is created before anything else because SetValue and
        // SetTransmitSaveEnabled write to it.
        state = new MeasurementValues();

        //Initialize UI Components
        RelativeLayout content = (RelativeLayout) v.findViewById(R.id.rlFragContent);
        tvMidScaleneR = (TextView) content.findViewById(R.id.txtScaleneRight);
        tvMidScaleneL = (TextView) content.findViewById(R.id.txtScaleneLeft);
        tvSideChestR = (TextView) content.findViewById(R.id.txtSideChestRight);
        tvSideChestL = (TextView) content.findViewById(R.id.txtSideChestLeft);
        tvSnuffBoxR = (TextView) content.findViewById(R.id.txtSnuffRight);
        tvSnuffBoxL = (TextView) content.findViewById(R.id.txtSnuffLeft);
        tvPatellarLigamentR = (TextView) content.findViewById(R.id.txtPatellarRight);
        tvPatellarLigamentL = (TextView) content.findViewById(R.id.txtPatellarLeft);
        tvMedialMalleolusBR = (TextView) content.findViewById(R.id.txtMalleolusRight);
        tvMedialMalleolusBL = (TextView) content.findViewById(R.id.txtMalleolusLeft);

        // The order here matches entryOrder and the saved record columns: right then left for
        // scalene, side chest, snuff box, patellar ligament and medial malleolus. setWaiting and
        // resetText walk this array by index.
        textBoxes = new TextView[]{
                tvMidScaleneR,
                tvMidScaleneL,
                tvSideChestR,
                tvSideChestL,
                tvSnuffBoxR,
                tvSnuffBoxL,
                tvPatellarLigamentR,
                tvPatellarLigamentL,
                tvMedialMalleolusBR,
                tvMedialMalleolusBL};

        btnCancel = (Button) content.findViewById(R.id.btnCancel);
        btnTransmit = (Button) content.findViewById(R.id.btnTransmitData);
        btnRestartCapture = (Button) content.findViewById(R.id.btnReset);
        btnSetThreshold = (Button) content.findViewById(R.id.btnThreshold);
        btnResetMeasure = (Button) content.findViewById(R.id.btnCancelMeasure);
        btnLoadMeasurements = (Button) content.findViewById(R.id.btnLoadMeasurement);
        btnSaveMeasurements = (Button) content.findViewById(R.id.btnSaveMeasurement);
        btnSetWaitingToZero = (Button) content.findViewById(R.id.btnSetWaitingZero);

        //Results
        HP = new HumanParts();
        // Each site object is built from the shared HP and that site's own box.
        scaleneR = new ScaleneR(HP, tvMidScaleneR);
        scaleneL = new ScaleneL(HP, tvMidScaleneL);
        sideChestR = new SideChestR(HP, tvSideChestR);
        sideChestL = new SideChestL(HP, tvSideChestL);
        snuffBoxR = new SnuffBoxR(HP, tvSnuffBoxR);
        snuffBoxL = new SnuffBoxL(HP, tvSnuffBoxL);
        patLigamentR = new PatellarLigamentR(HP, tvPatellarLigamentR);
        patLigamentL = new PatellarLigamentL(HP, tvPatellarLigamentL);
        medialMalBackR = new MalleolusBackR(HP, tvMedialMalleolusBR);
        medialMalBackL = new MalleolusBackL(HP, tvMedialMalleolusBL);

        patientNameLbl = (TextView) content.findViewById(R.id.txtPatientNameValues);
        lastVisitLbl = (TextView) content.findViewById(R.id.txtLastVisitValue);
        firstInjuryLbl = (TextView) content.findViewById(R.id.txtInjuriesValue);
        teachingCodeLbl = (TextView) content.findViewById(R.id.txtTeachingCodeValue);
        sportsDialog = (TextView) content.findViewById(R.id.txtSportsValue);
        sportsDialogoptional = (TextView) content.findViewById(R.id.txtsportsoptionalValue);

        tvDebugReceive = (TextView) content.findViewById(R.id.tvText);
        tvCurrentThreshold = (TextView) content.findViewById(R.id.tvThreshold);

        // In guest mode the sports pickers are disabled and the adapters are not assigned.
        // validateDataForTransmit also rejects guests.
        if (Configs.isGuest) {
            sportsDialog.setEnabled(false);
            sportsDialogoptional.setEnabled(false);
        } else {
            try {
                // Both pickers use the adapters owned by MainActivity. An exception here is logged
                // and leaves the adapters null.
                adapter = MainActivity.adapter;
                adapterOptional = MainActivity.adapterOptional;
            } catch (Exception ex) {
                Logger.LogServer("Init SportsAdapter", ex);

            }
        }


        //Initialize Notification Drawable
        initializeDrawables();

        //Initialize Button Listeners Main
        initializedMainButtonListeners();

        //Initialize Data Listeners
        initializedDataListeners();

        // The queue is filled and backgrounds reset before the boxes are disabled. Boxes stay
        // untappable until a reading arrives, because recieveMessageFromSocket calls enableAll.
        InitializeProcess();
        resetPartFlags();
        disableTextViews();

        //Initialize Progress Dialog
        prepareDeviceDialog = new ProgressDialog(ActivityContext);
        prepareDeviceDialog.setTitle(getString(R.string.app_name));
        prepareDeviceDialog.setMessage(getString(R.string.deviceFound));
        prepareDeviceDialog.setCancelable(false);

        //LOAD PATIENT INFO
        if (!Configs.isGuest) {
            // Patient info is fetched only when Configs.fromMeasurement is set. resetTextViews
            // then blanks the labels at once, and the async result fills them in later from
            // onPostExecute.
            initializedFromMeasurement();
            resetTextViews();
        }

        // Measuring window length in milliseconds. The preference holds whole seconds, so a value
        // of 5 gives 5 * 1000 = 5000. A non-numeric preference makes parseInt throw, which aborts
        // Initialize at this point.
        MEASURING_SECONDS = Integer.parseInt(PreferenceValues.getMeasuringSeconds()) * ONE_SECOND;
        // The threshold is compared as a BigDecimal against each raw reading. A non-numeric
        // preference throws NumberFormatException.
        THRESHOLD = new BigDecimal(PreferenceValues.getThresholdValue());

        // The wake lock is taken before the devices start, so the reading loop keeps running with
        // the screen off.
        setPowerMngr(ActivityContext);

        //Start Devices
        startDevices();
        // Takes the first box from the queue, marks it WAITING and marks the next one QUEUED.
        StartProcess();

        // Load stays disabled unless the local store already holds at least one record.
        btnLoadMeasurements.setEnabled(false);
        if (loadMeasurements == null) {
            // The data-access object is created once and reused by showStoredMeasurements.
            loadMeasurements = new KineticDataAccess(getActivity());
        }
        DataMeasurementRecords dmr = loadMeasurements.getMeasurementRecords();
        if (dmr.getRecords().size() >= 1) {
            btnLoadMeasurements.setEnabled(true);
        }

        //Initialized
        HTTPHelper.SPORTS_ID_ONE = "";
        HTTPHelper.SPORTS_ID_TWO = "";
    }

    /**
     * Fills all ten boxes with random test numbers. i1 is nextInt(296) + 5, so it ranges from 5 to
     * 300, and each box adds a fixed offset from 0 to 6. Example: i1 = 100 gives 100, 101, 102,
     * 103, 101, 102, 105, 106, 101, 100 in textBoxes order.
     */
    private void setDummyValues() {
        Random rand = new Random();
        int start = 5, end = 301;
        int i1 = rand.nextInt(end - start) + start;
        tvMidScaleneR.setText(String.valueOf(i1));
        tvMidScaleneL.setText(String.valueOf(i1 + 1));
        tvSideChestR.setText(String.valueOf(i1 + 2));
        tvSideChestL.setText(String.valueOf(i1 + 3));
        tvSnuffBoxR.setText(String.valueOf(i1 + 1));
        tvSnuffBoxL.setText(String.valueOf(i1 + 2));
        tvPatellarLigamentR.setText(String.valueOf(i1 + 5));
        tvPatellarLigamentL.setText(String.valueOf(i1 + 6));
        tvMedialMalleolusBR.setText(String.valueOf(i1 + 1));
        tvMedialMalleolusBL.setText(String.valueOf(i1));
    }

    /**
     * Tries the USB sensor first. The loopback socket server starts only when detectSensor returns
     * false: no device with the expected vendor and product IDs, or an error during the scan.
     * detectSensor first sleeps two seconds on the calling thread.
     */
    private void startDevices() {
        try {
            boolean isFound = detectSensor();
            if (!isFound) {
                startSocketManager();
            }
        } catch (Exception ex) {
            Logger.LogServer("Init Device", ex);
        }
    }

    public void initializedFromMeasurement() {
        if (Configs.fromMeasurement) {
            LoadPatientInfo();
        }
    }

    /**
     * Fetches patient rows in the background and fills the header labels on the UI thread. It
     * holds the fragment only through a weak reference.
     */
    private class LoadPatientTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        private LoadPatientTask(DataMeasurementFrag f) {
            fragmentWeakRef = new WeakReference<>(f);
        }

        private WeakReference<DataMeasurementFrag> fragmentWeakRef;
        JSONObject jsonobject;
        JSONArray jsonarray;
        ArrayList<HashMap<String, String>> arraylist;

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {
            try {
                arraylist = new ArrayList<HashMap<String, String>>();
                // The request URL is the patient endpoint plus the current search criteria. Each
                // array element becomes one map of four string fields.
                jsonarray = JSONHelper.getJSONFromUrl(HTTPHelper.GET_PATIENT_URL + HTTPHelper.PATIENT_CRITERIA, ActivityContext);
                if (jsonarray.length() > 0) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jobj = jsonarray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("fullname", jobj.getString("fullname"));
                        map.put("measure_date", jobj.getString("measure_date"));
                        map.put("illness_name", jobj.getString("illness_name"));
                        map.put("instruction_code_disp", jobj.getString("instruction_code_disp"));

                        arraylist.add(map);
                    }
                } else {
                    if (jsonarray.getJSONObject(0).getString("fullname").equals("") || jsonarray.getJSONObject(0).getString("fullname").equals("null")) {
                        arraylist.clear();
                        return arraylist;
                    }
                }
            } catch (JSONException e) {
                arraylist.clear();
                return arraylist;
            }
            return arraylist;
        }

        /**
         * An empty result disables Transmit, Cancel and Re-Capture, clears fromMeasurement and
         * shows a warning. Otherwise only the first row is displayed, and only while
         * fromMeasurement is still set. patientInfo receives the task's own list, which is the
         * same object as result.
         */
        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);
            try {
                if (result.size() == 0) {
                    btnTransmit.setEnabled(false);
                    btnCancel.setEnabled(false);
                    btnRestartCapture.setEnabled(false);
                    Configs.fromMeasurement = false;
                    NetworkConnectionHelper.notifDialog(ActivityContext, R.string.dialogTitle, R.string.patientinfoisnull, false, R.drawable.ic_action_warning);
                } else {
                    try {
                        patientInfo = arraylist;
                        if (Configs.fromMeasurement) {
                            patientNameLbl.setText(String.valueOf(result.get(0).get("fullname")));
                            lastVisitLbl.setText(String.valueOf(result.get(0).get("measure_date")));
                            String firstInjury = String.valueOf(result.get(0).get("illness_name"));
                            // getString returns the text null for a JSON null, so that value is
                            // shown as blank.
                            if (String.valueOf(result.get(0).get("illness_name")).equals("null")) {
                                firstInjury = "";
                            }
                            firstInjuryLbl.setText(firstInjury);
                            teachingCodeLbl.setText(String.valueOf(result.get(0).get("instruction_code_disp")));
                        }
                    } catch (Exception ex) {
                        NetworkConnectionHelper.notifDialog(ActivityContext, R.string.dialogTitle, R.string.notifErrorPatientInfo, false, R.drawable.ic_action_warning);
                        Configs.fromMeasurement = false;
                    }
                }
            } catch (Exception ex) {
                // Any failure while updating the labels is reported in a background task through
                // NetworkConnectionHelper.sendBug, with the stack trace as the body and a subject
                // stamped to the hour.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The pattern prints the date, an at sign, the hour and a literal 00.
                            // For example, any minute within hour 14 prints 1400 after the at
                            // sign.
                            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'@'HH'00'");
                            String subject = "[Kinetic Forum App-Measurement Error] " + f.format(new Date());
                            NetworkConnectionHelper.sendBug(subject, Logger.getStackTraceError(ex));
                        } catch (Exception ex) {
                            Logger.LogServer("Mail Support", ex);
                        }
                        return null;
                    }
                }.execute();
            }
        }
    }

    /**
     * Creates and starts a fresh LoadPatientTask each time. The returned rows are shown in
     * onPostExecute.
     */
    private void LoadPatientInfo() {
        loadInfo = new LoadPatientTask(this);
        patientWeakReference = new WeakReference<>(loadInfo);
        try {
            loadInfo.execute();
            System.out.println("GETTING PATIENT INFO");
        } catch (Exception ex) {
            Logger.LogServer("Init Patient Info", ex);
        }
    }

    /**
     * Blanks the patient header and sets both sports pickers back to their default prompt text.
     */
    private void resetTextViews() {
        patientNameLbl.setText("");
        lastVisitLbl.setText("");
        firstInjuryLbl.setText("");
        teachingCodeLbl.setText("");
        sportsDialog.setText(R.string.lblDataMeasurementSportsValueDefault);
        sportsDialogoptional.setText(R.string.lblDataMeasurementSportsValueDefault);
    }

    //Initialize Button Listeners Main
    private void initializedMainButtonListeners() {
        /*
        Sports Dialog Main
        */
        sportsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSportsDialog(sportsDialog);
            }
        });

        /*
        Sports Dialog Optional
        */
        sportsDialogoptional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSportsDialog(sportsDialogoptional);
            }
        });

        /*
        Re-Capture Button
        */
        btnRestartCapture.setOnClickListener(new View.OnClickListener() {
            // Re-Capture only empties the collected readings. The current box, the queue and the
            // window timer are left as they are.
            @Override
            public void onClick(View v) {
                list.clear();
                listZero.clear();
            }
        });

        //setWaitingToZero
        btnSetWaitingToZero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the zero marking to the USB handler when one exists, else to a new Handler
                // on this thread. compareValues here runs before that runnable; setWaitingToZero
                // calls compareValues again once it has written the zero.
                if (usbHandler != null) {
                    usbHandler.post(setWaitingToZero);
                } else {
                    new Handler().post(setWaitingToZero);
                }

                compareValues();
            }

        });

        /*
        Reset Measure Button
        */
        btnResetMeasure.setOnClickListener(new View.OnClickListener() {
            // Aborts the current capture. It cancels the window alarm, resets the capture flags
            // and the sample list, stops both loops and any re-measure, then restarts device
            // detection one second later.
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityContext, "測定リセット", Toast.LENGTH_LONG).show();
                // usbAM is set only after detectSensor found a sensor. With the socket fallback
                // the cancel is skipped.
                if (usbAM != null)
                    usbAM.cancel(usbPendingIntent);
                continueCapture = true;
                overFiveSeconds = false;
                zeroCounter = 1;
                fiveSecondStarted = false;
                list.clear();
                isDeviceOpened = false;
                stopRunning();
                isModifying = false;
                usbRunning = false;
                // Detection restarts one second later, after stopRunning has closed the sockets
                // and cleared usbRunning.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startDevices();
                    }
                }, ONE_SECOND);

                if (!isModifying) {
                    if (!isLastPart) {
                        // The waiting label goes through usbHandler only if a USB task was started
                        // earlier; otherwise nothing is posted.
                        if (usbHandler != null) {
                            usbHandler.post(showWaiting);
                        }
                    }
                } else {
                    measuringLabel = getString(R.string.lblValueWaiting);
                    if (usbHandler != null) {
                        usbHandler.post(showWaitingModify);
                    }
                }
            }
        });

        /*
         Set Threshold (Zero)
        */
        btnSetThreshold.setOnClickListener(new View.OnClickListener() {
            // Arms a zero-threshold capture. Capture state restarts as in Reset, but the loops
            // keep running and detection is not restarted.
            @Override
            public void onClick(View v) {
                Toast.makeText(ActivityContext, "ゼロしきい値", Toast.LENGTH_SHORT).show();
                // From here on, readings at or below THRESHOLD also start and extend a capture,
                // until the window alarm fires.
                isZeroThreshold = true;
                if (usbAM != null)
                    usbAM.cancel(usbPendingIntent);
                continueCapture = true;
                overFiveSeconds = false;
                zeroCounter = 1;
                fiveSecondStarted = false;
                list.clear();

                if (!isModifying) {
                    if (!isLastPart) {
                        if (usbHandler != null) {
                            usbHandler.post(showWaiting);
                        }
                    }
                } else {
                    measuringLabel = getString(R.string.lblValueWaiting);
                    if (usbHandler != null) {
                        usbHandler.post(showWaitingModify);
                    }
                }
            }
        });

        /*
        Cancel Process
        */
        btnCancel.setOnClickListener(new View.OnClickListener() {
            // After the user confirms, stops everything, clears the values, rebuilds the queue,
            // and disables Transmit, Save and Load. One second later it re-detects devices and
            // restarts the queue with StartProcess.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.dialogTitleCancelDataMeasurement))
                        .setMessage(getString(R.string.dialogMessageCancelDataMeasurement))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    //1.)Stop all running instances
                                    isDeviceOpened = false;
                                    stopRunning();
                                    //2.)Disabled Transmit
                                    btnTransmit.setEnabled(false);
                                    //3.)Reset Main Values
                                    resetValues();
                                    //4.)Reset to Default Values
                                    InitializeProcess();
                                    list.clear();
                                    listZero.clear();

                                    //SET PART FLAGS
                                    btnSaveMeasurements.setEnabled(false);
                                    btnLoadMeasurements.setEnabled(false);
                                    resetPartFlags();
                                } catch (Exception ex) {
                                    Logger.LogServer("Cancel", ex);
                                }
                                // The delayed restart sits outside the try, so it is scheduled
                                // even if one of the reset steps above threw.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        startDevices();
                                        StartProcess();
                                    }
                                }, ONE_SECOND);
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        /*
        Transmit Process
        */
        btnTransmit.setOnClickListener(new View.OnClickListener() {
            // Copies the ten box texts into ResultFragment's static fields, stops the socket loop
            // and any re-measure, then opens ResultFragment only when a main sport was picked.
            @TargetApi(16)
            @Override
            public void onClick(View v) {
                // validateDataForTransmit also updates isLastPart and the Transmit and Save
                // buttons as a side effect.
                boolean isIncomplete = !validateDataForTransmit();
                if (isIncomplete == true) {
                    NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.dialogIncompleteData, false, R.drawable.ic_action_warning);
                } else {
                    //1.) Store values for the result screen
                    ResultFragment.middle_scalene_muscle_r = String.valueOf(tvMidScaleneR.getText());
                    ResultFragment.middle_scalene_muscle_l = String.valueOf(tvMidScaleneL.getText());
                    ResultFragment.side_chest_r = String.valueOf(tvSideChestR.getText());
                    ResultFragment.side_chest_l = String.valueOf(tvSideChestL.getText());
                    ResultFragment.snuff_box_r = String.valueOf(tvSnuffBoxR.getText());
                    ResultFragment.snuff_box_l = String.valueOf(tvSnuffBoxL.getText());
                    ResultFragment.patellar_ligament_r = String.valueOf(tvPatellarLigamentR.getText());
                    ResultFragment.patellar_ligament_l = String.valueOf(tvPatellarLigamentL.getText());
                    ResultFragment.medial_malleolus_back_r = String.valueOf(tvMedialMalleolusBR.getText());
                    ResultFragment.medial_malleolus_back_l = String.valueOf(tvMedialMalleolusBL.getText());

                    //STOP RUNNING
                    isRunning = false;
                    isModifying = false;

                    // hasSports is false only when the main picker's text equals this prompt
                    // literal.
                    boolean hasSports = !sportsDialog.getText().equals("タップして動作分析の選択");
                    if (hasSports == false) {
                        // Posting with zero delay shows the warning after the current click
                        // handling finishes.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.noPatientSports, false, R.drawable.ic_action_warning);
                            }
                        }, 0);

                    } else {
                        //2.) Navigate to Result Fragment
                        resetPartFlags();
                        sportsDialog.setText(R.string.lblDataMeasurementSportsValueDefault);

                        sportsDialogoptional.setText(R.string.lblDataMeasurementSportsValueDefault);

                        ((MainActivity) getActivity()).PushFragment(ResultFragment.newInstance());
                    }
                }

            }
        });

        /*
        Load Measurements
        */
        btnLoadMeasurements.setEnabled(true);
        // Enabled here, but Initialize runs these listeners first and then disables Load again
        // unless the store already has records.
        btnLoadMeasurements.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoredMeasurements();
            }
        });

        /*
        Save Measurements
        */
        btnSaveMeasurements.setOnClickListener(new View.OnClickListener() {
            // Saves the ten box texts plus today's date as one local record. Saving is refused
            // once 50 records exist.
            @Override
            public void onClick(View v) {

                    try {
                        if (storeMeasurements == null) {
                            storeMeasurements = new KineticDataAccess(getActivity());
                        }

                        DataMeasurementRecords dmr = storeMeasurements.getMeasurementRecords();
                        // Example: with 49 records stored, 49 + 1 = 50 is not above 50, so the
                        // save proceeds. With 50 stored, 51 > 50 shows the limit dialog.
                        if ((dmr.getRecords().size() + 1) > 50) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContext);
                            builder.setTitle(R.string.dialogTitle)
                                    .setMessage("最大（50）の測定記録に達しました。古いレコードを削除してください。")
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_action_warning)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            // Index 0 holds the date in yyyy/MM/dd format, and indexes 1 to 10
                            // follow textBoxes order, right before left for each site.
                            ArrayList<String> tmpMeasurements = new ArrayList<>();
                            SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
                            tmpMeasurements.add(0, f.format(new Date()));

                            tmpMeasurements.add(1, String.valueOf(tvMidScaleneR.getText()));
                            tmpMeasurements.add(2, String.valueOf(tvMidScaleneL.getText()));

                            tmpMeasurements.add(3, String.valueOf(tvSideChestR.getText()));
                            tmpMeasurements.add(4, String.valueOf(tvSideChestL.getText()));

                            tmpMeasurements.add(5, String.valueOf(tvSnuffBoxR.getText()));
                            tmpMeasurements.add(6, String.valueOf(tvSnuffBoxL.getText()));

                            tmpMeasurements.add(7, String.valueOf(tvPatellarLigamentR.getText()));
                            tmpMeasurements.add(8, String.valueOf(tvPatellarLigamentL.getText()));

                            tmpMeasurements.add(9, String.valueOf(tvMedialMalleolusBR.getText()));
                            tmpMeasurements.add(10, String.valueOf(tvMedialMalleolusBL.getText()));

                            // The returned value is shown to the user as the new record's ID.
                            long saveID = storeMeasurements.saveMeasurement(tmpMeasurements);

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContext);
                            builder.setTitle(R.string.dialogTitle)
                                    .setMessage("ID " + saveID + " で保存しました")
                                    .setCancelable(false)
                                    .setIcon(R.drawable.ic_action_accept_dark)
                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                            // Load becomes available once at least one record exists.
                            btnLoadMeasurements.setEnabled(true);
                        }
                    } catch (Exception ex) {
                        // Save failures are reported in the background in the same way as
                        // patient-info errors, with a save-specific subject.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'@'HH'00'");
                                    String subject = "[Kinetic Forum App-Save Measurement Error] " + f.format(new Date());
                                    NetworkConnectionHelper.sendBug(subject, Logger.getStackTraceError(ex));
                                } catch (Exception ex) {
                                    Logger.LogServer("Mail Support", ex);
                                }
                                return null;
                            }
                        }.execute();
                    }
            }
        });
    }

    /**
     * The result is true only when every box holds a number per Utilities.isNumeric, no site has
     * equal right and left values, a patient name is shown and the user is not a guest. The
     * equality flags come from compareValues, so it must run first to bring them up to date.
     */
    private static boolean validateDataForTransmit() {
        boolean isValid = (String.valueOf(tvMidScaleneR.getText()) != null && String.valueOf(tvMidScaleneL.getText()).length() > 0
                && String.valueOf(tvSideChestR.getText()) != null && String.valueOf(tvSideChestL.getText()).length() > 0
                && String.valueOf(tvSnuffBoxR.getText()) != null && String.valueOf(tvSnuffBoxL.getText()).length() > 0
                && String.valueOf(tvPatellarLigamentR.getText()) != null && String.valueOf(tvPatellarLigamentL.getText()).length() > 0
                && String.valueOf(tvMedialMalleolusBR.getText()) != null && String.valueOf(tvMedialMalleolusBL.getText()).length() > 0)

                && (Utilities.isNumeric(String.valueOf(tvMidScaleneR.getText())) && Utilities.isNumeric(String.valueOf(tvMidScaleneL.getText()))
                && Utilities.isNumeric(String.valueOf(tvSideChestR.getText())) && Utilities.isNumeric(String.valueOf(tvSideChestL.getText()))
                && Utilities.isNumeric(String.valueOf(tvSnuffBoxR.getText())) && Utilities.isNumeric(String.valueOf(tvSnuffBoxL.getText()))
                && Utilities.isNumeric(String.valueOf(tvPatellarLigamentR.getText())) && Utilities.isNumeric(String.valueOf(tvPatellarLigamentL.getText()))
                && Utilities.isNumeric(String.valueOf(tvMedialMalleolusBR.getText())) && Utilities.isNumeric(String.valueOf(tvMedialMalleolusBL.getText())))

                && !isMidScaleneEqual && !isSideChestEqual && !isSnuffBoxEqual && !isPatellarEqual && !isMedialEqual;

        if ((String.valueOf(patientNameLbl.getText()).equals("")) || String.valueOf(patientNameLbl.getText()).equals(null)) {
            isValid = false;
        }

        if (Configs.isGuest) {
            isValid = false;
        }

        // Side effect: a numeric last box sets isLastPart, enables all boxes and turns Transmit
        // and Save on even when the result is false. Example: ten numbers with scalene 12.00 and
        // 12.00 returns false, yet Save is enabled. Nothing in this method turns the buttons off.
        if (Utilities.isNumeric(String.valueOf(tvMedialMalleolusBL.getText()))) {
            isLastPart = true;
            enableAll();
            SetTransmitSaveEnabled(true);
        }

        if (isValid) {
            SetTransmitSaveEnabled(true);
        }

        return isValid;
    }

    /**
     * Detaches the view callback so the static drawable no longer refers to a destroyed view. Null
     * drawables are skipped.
     */
    private static void unbindDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(null);
        }
    }

    //Initialize Data Listeners
    private void initializedDataListeners() {
        //MIDSCALENE R
        tvMidScaleneR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A box can be re-measured only when its text is non-empty and made of digits with
                // at most one dot, such as 12.50 or 12. A lone dot also passes. Labels such as the
                // waiting text fail the pattern.
                boolean isAvailable =
                        String.valueOf(tvMidScaleneR.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvMidScaleneR.getText()).equals("");
                if (isAvailable) {
                    // Starts a re-measure of this box. It becomes tvEntryModify, gets the plain
                    // background, and then shows the waiting text.
                    tvEntryModify = tvMidScaleneR;
                    tvMidScaleneR.setBackgroundDrawable(nonFlagBackground);
                    // resetText runs first, so the queue's own waiting and queued labels are
                    // blanked before this box takes the waiting label.
                    resetText();
                    tvMidScaleneR.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.MIDDLE_SCALENE_MUSCLE_R;
                    // This box becomes the only enabled one, so no other box can start a
                    // re-measure until a reading arrives and enableAll runs.
                    enableDisableDataTextViews(tvMidScaleneR);
                    // The scalene done flag is shared by both sides, so compareValues recolours
                    // the scalene pair after the new value.
                    isMidScaleneDone = false;

                }
            }
        });
        //MIDSCALENE L
        tvMidScaleneL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvMidScaleneL.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvMidScaleneL.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvMidScaleneL;
                    tvMidScaleneL.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvMidScaleneL.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.MIDDLE_SCALENE_MUSCLE_L;
                    enableDisableDataTextViews(tvMidScaleneL);
                    // Same steps as the right scalene box, now writing into the second slot.
                    isMidScaleneDone = false;

                }
            }
        });

        //SIDECHEST R
        tvSideChestR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvSideChestR.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvSideChestR.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvSideChestR;
                    tvSideChestR.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvSideChestR.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.SIDE_CHEST_R;
                    enableDisableDataTextViews(tvSideChestR);
                    // Clearing the side chest flag makes compareValues recolour both side chest
                    // boxes after the new reading.
                    isSideChestDone = false;

                }
            }
        });
        //SIDECHEST L
        tvSideChestL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvSideChestL.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvSideChestL.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvSideChestL;
                    tvSideChestL.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvSideChestL.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.SIDE_CHEST_L;
                    enableDisableDataTextViews(tvSideChestL);
                    isSideChestDone = false;

                }
            }
        });

        //SNUFF BOX R
        tvSnuffBoxR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvSnuffBoxR.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvSnuffBoxR.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvSnuffBoxR;
                    tvSnuffBoxR.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvSnuffBoxR.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.SNUFF_BOX_R;
                    enableDisableDataTextViews(tvSnuffBoxR);
                    // The snuff box pair will be recompared once either side has a new value.
                    isSnuffBoxDone = false;

                }
            }
        });
        //SNUFF BOX L
        tvSnuffBoxL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvSnuffBoxL.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvSnuffBoxL.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvSnuffBoxL;
                    tvSnuffBoxL.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvSnuffBoxL.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.SNUFF_BOX_L;
                    enableDisableDataTextViews(tvSnuffBoxL);
                    isSnuffBoxDone = false;

                }
            }
        });

        //PATELLAR LIGAMENT R
        tvPatellarLigamentR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvPatellarLigamentR.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvPatellarLigamentR.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvPatellarLigamentR;
                    tvPatellarLigamentR.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvPatellarLigamentR.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.PATTELLAR_LIGAMENT_R;
                    enableDisableDataTextViews(tvPatellarLigamentR);
                    // whichPart above selects the seventh argument of the update in
                    // recieveMessageFromSocket.
                    isPatellarDone = false;

                }
            }
        });
        //PATELLAR LIGAMENT L
        tvPatellarLigamentL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvPatellarLigamentL.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvPatellarLigamentL.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvPatellarLigamentL;
                    tvPatellarLigamentL.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvPatellarLigamentL.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.PATTELLAR_LIGAMENT_L;
                    enableDisableDataTextViews(tvPatellarLigamentL);
                    isPatellarDone = false;

                }
            }
        });

        //MEDIAL MALLEOLUS R
        tvMedialMalleolusBR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvMedialMalleolusBR.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvMedialMalleolusBR.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvMedialMalleolusBR;
                    tvMedialMalleolusBR.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvMedialMalleolusBR.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.MEDIAL_MALLEOLUS_BACK_R;
                    enableDisableDataTextViews(tvMedialMalleolusBR);
                    isMedialDone = false;

                }
            }
        });
        //MEDIAL MALLEOLUS L
        tvMedialMalleolusBL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                boolean isAvailable =
                        String.valueOf(tvMedialMalleolusBL.getText()).matches("^[0-9]*\\.?[0-9]*$") &&
                                !String.valueOf(tvMedialMalleolusBL.getText()).equals("");

                if (isAvailable) {
                    tvEntryModify = tvMedialMalleolusBL;
                    tvMedialMalleolusBL.setBackgroundDrawable(nonFlagBackground);
                    resetText();
                    tvMedialMalleolusBL.setText(getActivity().getText(R.string.lblValueWaiting));
                    isModifying = true;
                    whichPart = HumanPartsLabel.MEDIAL_MALLEOLUS_BACK_L;
                    enableDisableDataTextViews(tvMedialMalleolusBL);
                    // Re-measuring the last box does not reopen the queue; isLastPart stays as it
                    // was.
                    isMedialDone = false;

                }
            }
        });
    }

    /**
     * Builds a fresh dialog that lists every stored record with Use and Remove buttons. Any
     * earlier copy of the dialog is dismissed first.
     */
    private void showStoredMeasurements() {
        if (dialogMeasurements != null) {
            dialogMeasurements.dismiss();
        }
        dialogMeasurements = new Dialog(getActivity());
        dialogMeasurements.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMeasurements.setContentView(R.layout.dialog_measurements);
        dialogMeasurements.setCancelable(true);

        //Setting Custom Size
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // The dialog takes 95% of the screen width and 80% of the height. Example: a 1280 by 800
        // screen gives a 1216 by 640 dialog.
        dialogMeasurements.getWindow().setLayout(
                (int) (screenSize.x * 0.95f),
                (int) (screenSize.y * 0.80f));

        final Button closeButton = (Button) dialogMeasurements.findViewById(R.id.btnCloseMeasurements);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMeasurements.dismiss();
            }
        });

        if (loadMeasurements == null) {
            loadMeasurements = new KineticDataAccess(getActivity());
        }
        final DataMeasurementRecords dmr = loadMeasurements.getMeasurementRecords();

        TableLayout tl = (TableLayout) dialogMeasurements.findViewById(R.id.tblStoredValues);
        int numberOfRecords = dmr.getRecords().size();
        // Arrays are sized to the record count. With no records, the loop adds no rows.
        final TextView[] rowIDTv = new TextView[numberOfRecords];
        final TextView[] rowDateTv = new TextView[numberOfRecords];
        final Button[] btnUseMeasurementData = new Button[numberOfRecords];
        final Button[] btnRemoveMeasurementData = new Button[numberOfRecords];

        for (int x = 0; x < numberOfRecords; x++) {
            dialogMeasurements.getLayoutInflater();
            View inflatedLayout = LayoutInflater.from(ActivityContext).inflate(R.layout.measurement_row_layout, null, false);
            btnUseMeasurementData[x] = (Button) inflatedLayout.findViewById(R.id.btnUseMeasurement);
            btnRemoveMeasurementData[x] = (Button) inflatedLayout.findViewById(R.id.btnRemoveMeasurement);
            rowIDTv[x] = (TextView) inflatedLayout.findViewById(R.id.tvMeasurementID);
            rowDateTv[x] = (TextView) inflatedLayout.findViewById(R.id.tvMeasurementDate);

            System.out.println("Current:" + String.valueOf(dmr.getRecords().get(x).getMEASUREMENT_ID()));

            // Each row shows its record's ID and date as stored.
            rowIDTv[x].setText(String.valueOf(dmr.getRecords().get(x).getMEASUREMENT_ID()));
            rowDateTv[x].setText(String.valueOf(dmr.getRecords().get(x).getMEASUREMENT_DATE()));

            // finalX captures the loop index for the listeners. The records list and row views are
            // read again when a button is clicked.
            final int finalX = x;
            btnUseMeasurementData[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Use copies the record's ten values to HP.setMeasurements and to
                    // ResultFragment, then forces isLastPart, recolours every pair and
                    // revalidates.
                    final String scaleneRValue = dmr.getRecords().get(finalX).getSCALENERIGHT();
                    final String scaleneLValue = dmr.getRecords().get(finalX).getSCALENELEFT();
                    final String sideChestRValue = dmr.getRecords().get(finalX).getSIDECHESTRIGHT();
                    final String sideChestLValue = dmr.getRecords().get(finalX).getSIDECHESTLEFT();
                    final String snuffBoxRValue = dmr.getRecords().get(finalX).getSNUFFBOXRIGHT();
                    final String snuffBoxLValue = dmr.getRecords().get(finalX).getSNUFFBOXLEFT();
                    final String ligamentRValue = dmr.getRecords().get(finalX).getLIGAMENTRIGHT();
                    final String ligamentLValue = dmr.getRecords().get(finalX).getLIGAMENTLEFT();
                    final String medialRValue = dmr.getRecords().get(finalX).getMEDIALRIGHT();
                    final String medialLValue = dmr.getRecords().get(finalX).getMEDIALLEFT();

                    //Modifying attribute HumanParts in the Class.
                    HP.setMeasurements(asString(scaleneRValue),
                            asString(scaleneLValue),
                            asString(sideChestRValue),
                            asString(sideChestLValue),
                            asString(snuffBoxRValue),
                            asString(snuffBoxLValue),
                            asString(ligamentRValue),
                            asString(ligamentLValue),
                            asString(medialRValue),
                            asString(medialLValue));

                    // ResultFragment receives the stored strings directly, not the box texts.
                    ResultFragment.middle_scalene_muscle_r = scaleneRValue;
                    ResultFragment.middle_scalene_muscle_l = scaleneLValue;
                    ResultFragment.side_chest_r = sideChestRValue;
                    ResultFragment.side_chest_l = sideChestLValue;
                    ResultFragment.snuff_box_r = snuffBoxRValue;
                    ResultFragment.snuff_box_l = snuffBoxLValue;
                    ResultFragment.patellar_ligament_r = ligamentRValue;
                    ResultFragment.patellar_ligament_l = ligamentLValue;
                    ResultFragment.medial_malleolus_back_r = medialRValue;
                    ResultFragment.medial_malleolus_back_l = medialLValue;

                    dialogMeasurements.dismiss();
                    // Done flags are cleared first so compareValues re-examines all five pairs.
                    resetPartFlags();

                    // With isLastPart true, later queue readings skip SetValue.
                    isLastPart = true;
                    compareValues();
                    validateDataForTransmit();

                    // Save is disabled after validateDataForTransmit may have enabled it, so a
                    // loaded set is not offered for saving.
                    btnSaveMeasurements.setEnabled(false);

                }
            });

            // Remove asks for confirmation. The OK action is on the negative button and Cancel on
            // the positive one. After the delete, a notice appears whose OK rebuilds the list.
            btnRemoveMeasurementData[x].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The ID is read from the row's text view, which shows getMEASUREMENT_ID for
                    // that record.
                    final String deleteID = String.valueOf(rowIDTv[finalX].getText());
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityContext);
                    builder.setTitle(R.string.dialogTitle)
                            .setMessage("ID" + deleteID + "の測定データを削除してもよろしいですか？")
                            .setCancelable(false)
                            .setIcon(R.drawable.ic_action_warning)
                            .setNegativeButton(R.string.btnOk, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // A failed delete only prints the stack trace, and no
                                        // notice is shown.
                                        loadMeasurements.deleteMeasurementRecord(String.valueOf(rowIDTv[finalX].getText()));

                                        AlertDialog.Builder notifAlert = new AlertDialog.Builder(ActivityContext);
                                        notifAlert.setTitle(R.string.dialogTitle)
                                                .setMessage("ID" + String.valueOf(rowIDTv[finalX].getText()) + " の測定データが削除されました。")
                                                .setCancelable(false)
                                                .setIcon(R.drawable.ic_action_accept_dark)
                                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                        // Reopening rebuilds the table from the store, so
                                                        // the deleted row is gone. showStoredMeasurements
                                                        // dismisses the old dialog first.
                                                        showStoredMeasurements();
                                                    }
                                                });
                                        AlertDialog alertDelete = notifAlert.create();
                                        alertDelete.show();

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).setPositiveButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Each inflated row is appended to the table in record order.
            tl.addView(inflatedLayout);
            tl.requestLayout();
        }

        dialogMeasurements.show();
    }

    /**
     * METHODS
     * in this case method batch is used to
     * manipulate UI TextViews
     */
    public static void disableTextViews() {
        // Disables all ten boxes so none can be tapped for re-measure until enableAll runs.
        tvMidScaleneR.setEnabled(false);
        tvMidScaleneL.setEnabled(false);
        tvSideChestR.setEnabled(false);
        tvSideChestL.setEnabled(false);
        tvSnuffBoxR.setEnabled(false);
        tvSnuffBoxL.setEnabled(false);
        tvPatellarLigamentR.setEnabled(false);
        tvPatellarLigamentL.setEnabled(false);
        tvMedialMalleolusBR.setEnabled(false);
        tvMedialMalleolusBL.setEnabled(false);
    }

    /**
     * Makes every box tappable again. recieveMessageFromSocket calls this after each reading, and
     * validateDataForTransmit calls it once the last box holds a number.
     */
    public static void enableAll() {
        tvMidScaleneR.setEnabled(true);
        tvMidScaleneL.setEnabled(true);
        tvSideChestR.setEnabled(true);
        tvSideChestL.setEnabled(true);
        tvSnuffBoxR.setEnabled(true);
        tvSnuffBoxL.setEnabled(true);
        tvPatellarLigamentR.setEnabled(true);
        tvPatellarLigamentL.setEnabled(true);
        tvMedialMalleolusBR.setEnabled(true);
        tvMedialMalleolusBL.setEnabled(true);
    }

    /**
     * Leaves only the given box enabled, matching by view ID. If the ID matches none of the ten
     * boxes, all of them end up disabled.
     */
    public static void enableDisableDataTextViews(TextView tv) {
        int tvID = tv.getId();

        tvMidScaleneR.setEnabled(false);
        tvMidScaleneL.setEnabled(false);
        tvSideChestR.setEnabled(false);
        tvSideChestL.setEnabled(false);
        tvSnuffBoxR.setEnabled(false);
        tvSnuffBoxL.setEnabled(false);
        tvPatellarLigamentR.setEnabled(false);
        tvPatellarLigamentL.setEnabled(false);
        tvMedialMalleolusBR.setEnabled(false);
        tvMedialMalleolusBL.setEnabled(false);

        if (tvMidScaleneR.getId() == tvID) {
            tvMidScaleneR.setEnabled(true);
        }
        if (tvMidScaleneL.getId() == tvID) {
            tvMidScaleneL.setEnabled(true);
        }
        if (tvSideChestR.getId() == tvID) {
            tvSideChestR.setEnabled(true);
        }
        if (tvSideChestL.getId() == tvID) {
            tvSideChestL.setEnabled(true);
        }
        if (tvSnuffBoxR.getId() == tvID) {
            tvSnuffBoxR.setEnabled(true);
        }
        if (tvSnuffBoxL.getId() == tvID) {
            tvSnuffBoxL.setEnabled(true);
        }
        if (tvPatellarLigamentR.getId() == tvID) {
            tvPatellarLigamentR.setEnabled(true);
        }
        if (tvPatellarLigamentL.getId() == tvID) {
            tvPatellarLigamentL.setEnabled(true);
        }
        if (tvMedialMalleolusBR.getId() == tvID) {
            tvMedialMalleolusBR.setEnabled(true);
        }
        if (tvMedialMalleolusBL.getId() == tvID) {
            tvMedialMalleolusBL.setEnabled(true);
        }
    }

    /**
     * Blanks any box still showing the waiting, queued, measuring or calculating label. The last
     * two labels also get the plain background. Boxes holding numbers are left alone.
     */
    private void resetText() {
        for (TextView tv : textBoxes) {
            if (String.valueOf(tv.getText()).equals(getString(R.string.lblValueWaiting))) {
                tv.setText("");
            }
            if (String.valueOf(tv.getText()).equals(getString(R.string.lblValueQueued))) {
                tv.setText("");
            }
            if (String.valueOf(tv.getText()).equals(getString(R.string.onProgressMeasure))) {
                tv.setBackgroundDrawable(nonFlagBackground);
                tv.setText("");
            }
            if (String.valueOf(tv.getText()).equals(getString(R.string.onCalculating))){
                tv.setBackgroundDrawable(nonFlagBackground);
                tv.setText("");
            }

        }
    }

    /**
     * For each site not yet marked done, sets both boxes to the plain background, then flags the
     * lower side, or both sides with the equal background when they match, and marks the site
     * done. Example: right 12.5 and left 10.0 flags the left box. 10.0 and 10.00 count as equal
     * because BigDecimal.compareTo ignores scale.
     */
    public static void compareValues() {
        //MIDSCALENE
        if (!isMidScaleneDone) {
            tvMidScaleneR.setBackgroundDrawable(nonFlagBackground);
            tvMidScaleneL.setBackgroundDrawable(nonFlagBackground);
            // A site with a non-numeric side stays plain and not done, so a later call tries it
            // again.
            if (Utilities.isNumeric(String.valueOf(tvMidScaleneR.getText())) &&
                    Utilities.isNumeric(String.valueOf(tvMidScaleneL.getText()))) {
                BigDecimal midScaleneR = new BigDecimal(String.valueOf(tvMidScaleneR.getText()));
                BigDecimal midScaleneL = new BigDecimal(String.valueOf(tvMidScaleneL.getText()));

                if (midScaleneR.compareTo(midScaleneL) > 0) {
                    tvMidScaleneL.setBackgroundDrawable(flaggedBackground);
                    isMidScaleneEqual = false;
                } else if (midScaleneL.compareTo(midScaleneR) > 0) {
                    tvMidScaleneR.setBackgroundDrawable(flaggedBackground);
                    isMidScaleneEqual = false;
                } else {
                    tvMidScaleneR.setBackgroundDrawable(flaggedEqualBackground);
                    tvMidScaleneL.setBackgroundDrawable(flaggedEqualBackground);
                    isMidScaleneEqual = true;
                }
                isMidScaleneDone = true;

            }
        }

        //SIDECHEST
        if (!isSideChestDone) {
            tvSideChestR.setBackgroundDrawable(nonFlagBackground);
            tvSideChestL.setBackgroundDrawable(nonFlagBackground);
            if (Utilities.isNumeric(String.valueOf(tvSideChestR.getText())) &&
                    Utilities.isNumeric(String.valueOf(tvSideChestL.getText()))) {
                BigDecimal sideChestR = new BigDecimal(String.valueOf(tvSideChestR.getText()));
                BigDecimal sideChestL = new BigDecimal(String.valueOf(tvSideChestL.getText()));

                // Side chest and snuff box test the left side first, but the result is the same:
                // the lower side is flagged.
                if (sideChestL.compareTo(sideChestR) > 0) {
                    tvSideChestR.setBackgroundDrawable(flaggedBackground);
                    isSideChestEqual = false;
                } else if (sideChestR.compareTo(sideChestL) > 0) {
                    tvSideChestL.setBackgroundDrawable(flaggedBackground);
                    isSideChestEqual = false;
                } else {
                    tvSideChestR.setBackgroundDrawable(flaggedEqualBackground);
                    tvSideChestL.setBackgroundDrawable(flaggedEqualBackground);
                    isSideChestEqual = true;
                }
                isSideChestDone = true;
            }
        }

        //SNUFFBOX
        if (!isSnuffBoxDone) {
            tvSnuffBoxR.setBackgroundDrawable(nonFlagBackground);
            tvSnuffBoxL.setBackgroundDrawable(nonFlagBackground);
            if (Utilities.isNumeric(String.valueOf(tvSnuffBoxR.getText())) &&
                    Utilities.isNumeric(String.valueOf(tvSnuffBoxL.getText()))) {
                BigDecimal snuffBoxR = new BigDecimal(String.valueOf(tvSnuffBoxR.getText()));
                BigDecimal snuffBoxL = new BigDecimal(String.valueOf(tvSnuffBoxL.getText()));

                if (snuffBoxL.compareTo(snuffBoxR) > 0) {
                    tvSnuffBoxR.setBackgroundDrawable(flaggedBackground);
                    isSnuffBoxEqual = false;
                } else if (snuffBoxR.compareTo(snuffBoxL) > 0) {
                    tvSnuffBoxL.setBackgroundDrawable(flaggedBackground);
                    isSnuffBoxEqual = false;
                } else {
                    tvSnuffBoxR.setBackgroundDrawable(flaggedEqualBackground);
                    tvSnuffBoxL.setBackgroundDrawable(flaggedEqualBackground);
                    isSnuffBoxEqual = true;
                }
                isSnuffBoxDone = true;
            }
        }

        //PATELLAR
        if (!isPatellarDone) {
            tvPatellarLigamentR.setBackgroundDrawable(nonFlagBackground);
            tvPatellarLigamentL.setBackgroundDrawable(nonFlagBackground);
            if (Utilities.isNumeric(String.valueOf(tvPatellarLigamentR.getText())) &&
                    Utilities.isNumeric(String.valueOf(tvPatellarLigamentL.getText()))) {
                BigDecimal ligamentR = new BigDecimal(String.valueOf(tvPatellarLigamentR.getText()));
                BigDecimal ligamentL = new BigDecimal(String.valueOf(tvPatellarLigamentL.getText()));

                if (ligamentR.compareTo(ligamentL) > 0) {
                    tvPatellarLigamentL.setBackgroundDrawable(flaggedBackground);
                    isPatellarEqual = false;
                } else if (ligamentL.compareTo(ligamentR) > 0) {
                    tvPatellarLigamentR.setBackgroundDrawable(flaggedBackground);
                    isPatellarEqual = false;
                } else {
                    tvPatellarLigamentR.setBackgroundDrawable(flaggedEqualBackground);
                    tvPatellarLigamentL.setBackgroundDrawable(flaggedEqualBackground);
                    isPatellarEqual = true;
                }

                isPatellarDone = true;
            }
        }

        //MEDIAL MALLEOLUS
        if (!isMedialDone) {
            tvMedialMalleolusBR.setBackgroundDrawable(nonFlagBackground);
            tvMedialMalleolusBL.setBackgroundDrawable(nonFlagBackground);
            if (Utilities.isNumeric(String.valueOf(tvMedialMalleolusBR.getText())) &&
                    Utilities.isNumeric(String.valueOf(tvMedialMalleolusBL.getText()))) {
                BigDecimal medialR = new BigDecimal(String.valueOf(tvMedialMalleolusBR.getText()));
                BigDecimal medialL = new BigDecimal(String.valueOf(tvMedialMalleolusBL.getText()));

                if (medialR.compareTo(medialL) > 0) {
                    tvMedialMalleolusBL.setBackgroundDrawable(flaggedBackground);
                    isMedialEqual = false;
                } else if (medialL.compareTo(medialR) > 0) {
                    tvMedialMalleolusBR.setBackgroundDrawable(flaggedBackground);
                    isMedialEqual = false;
                } else {
                    tvMedialMalleolusBR.setBackgroundDrawable(flaggedEqualBackground);
                    tvMedialMalleolusBL.setBackgroundDrawable(flaggedEqualBackground);
                    isMedialEqual = true;
                }
                isMedialDone = true;
            }
        }
    }

    //Main Functions
    private void InitializeProcess() {
        // Refills the queue with all ten boxes in textBoxes order after clearing it, drops the
        // current entry and gives every box the plain background.
        entryOrder.clear();
        entryOrder.add(new DataMeasurementItem(tvMidScaleneR));
        entryOrder.add(new DataMeasurementItem(tvMidScaleneL));
        entryOrder.add(new DataMeasurementItem(tvSideChestR));
        entryOrder.add(new DataMeasurementItem(tvSideChestL));
        entryOrder.add(new DataMeasurementItem(tvSnuffBoxR));
        entryOrder.add(new DataMeasurementItem(tvSnuffBoxL));
        entryOrder.add(new DataMeasurementItem(tvPatellarLigamentR));
        entryOrder.add(new DataMeasurementItem(tvPatellarLigamentL));
        entryOrder.add(new DataMeasurementItem(tvMedialMalleolusBR));
        entryOrder.add(new DataMeasurementItem(tvMedialMalleolusBL));
        entry = null;
        tvMidScaleneR.setBackgroundDrawable(nonFlagBackground);
        tvMidScaleneL.setBackgroundDrawable(nonFlagBackground);
        tvSideChestR.setBackgroundDrawable(nonFlagBackground);
        tvSideChestL.setBackgroundDrawable(nonFlagBackground);
        tvSnuffBoxR.setBackgroundDrawable(nonFlagBackground);
        tvSnuffBoxL.setBackgroundDrawable(nonFlagBackground);
        tvPatellarLigamentR.setBackgroundDrawable(nonFlagBackground);
        tvPatellarLigamentL.setBackgroundDrawable(nonFlagBackground);
        tvMedialMalleolusBR.setBackgroundDrawable(nonFlagBackground);
        tvMedialMalleolusBL.setBackgroundDrawable(nonFlagBackground);
    }

    /**
     * Pops the first box as the current entry, marked WAITING, and marks the new head QUEUED.
     * isLastPart is cleared so queue readings are stored again.
     */
    private void StartProcess() {
        System.out.println("Starting Process..");
        isLastPart = false;

        if (!entryOrder.isEmpty()) {
            entry = entryOrder.remove();
            entry.setState(DataMeasurementItem.DataItemState.WAITING);

            // StartProcess always follows InitializeProcess, which adds ten boxes, so peek finds
            // the second box here.
            entryOrder.peek().setState(DataMeasurementItem.DataItemState.QUEUED);
        }
    }

    /**
     * Advances to the next box after a value is stored. It pops that box as WAITING, marks the
     * following one QUEUED when any remain, then revalidates. Example: after the ninth value the
     * last box becomes current and none is QUEUED. After the tenth the queue is empty, entry stays
     * on the last box, and only validation runs.
     */
    private static void PrepareNextValue() {
        if (!entryOrder.isEmpty()) {
            entry = entryOrder.remove();
            entry.setState(DataMeasurementItem.DataItemState.WAITING);
            if (entryOrder.size() >= 1) {
                entryOrder.peek().setState(DataMeasurementItem.DataItemState.QUEUED);
            }
        }
        // Validation sets isLastPart once the last box holds a number, which stops later queue
        // readings from being written.
        validateDataForTransmit();
    }

    private void resetValues() {
        String resetValue = "";
        HP.setMeasurements(resetValue, resetValue, resetValue, resetValue, resetValue, resetValue, resetValue, resetValue, resetValue, resetValue);
    }

    /**
     * Clears the equal and done flags for all five sites. The next compareValues then recolours
     * every pair, and validation no longer sees an outdated tie.
     */
    private void resetPartFlags() {
        isMidScaleneEqual = false;
        isSideChestEqual = false;
        isSnuffBoxEqual = false;
        isPatellarEqual = false;
        isMedialEqual = false;
        isMidScaleneDone = false;
        isSideChestDone = false;
        isSnuffBoxDone = false;
        isMedialDone = false;
        isPatellarDone = false;
    }

    //HELPERS
    public static void setWaiting() {
        // Labels the first box whose text is not a plain number as waiting and the next one as
        // queued. An empty string matches the pattern, so blank boxes are passed over. If every
        // box matches, index 0 is used.
        int currIndex = 0;

        for (int i = 0; i < textBoxes.length; i++) {
            if (!String.valueOf(textBoxes[i].getText()).matches("^[0-9]*\\.?[0-9]*$")) {
                currIndex = i;
                break;
            }
        }

        textBoxes[currIndex].setText(MainActivity.getContext().getResources().getString(R.string.lblValueWaiting));
        textBoxes[currIndex + 1].setText(MainActivity.getContext().getResources().getString(R.string.lblValueQueued));
    }

    //UI Functions
    public void showSportsDialog(final TextView DIALOG) {
        // Opens a list picker sized to 85% by 80% of the screen for the given sports label; the
        // optional label uses adapterOptional. The chosen position indexes Configs.sportsListItems
        // for the label text and Configs.sportsIdItems for the ID stored in SPORTS_ID_ONE or
        // SPORTS_ID_TWO.
        System.out.println("Sports Dialog");
        // The index starts at 0, so pressing OK without tapping a row chooses the first item.
        originalSelectedSportsIndex = 0;
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.diaglog_sport);
        dialog.setCancelable(true);

        //Setting Custom Size
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        dialog.getWindow().setLayout(
                (int) (screenSize.x * 0.85f),
                (int) (screenSize.y * 0.80f));

        //DIALOG SPORT
        ListView sportsListDF = (ListView) dialog.findViewById(R.id.sportEntriesListView);

        final Button negativeButton = (Button) dialog.findViewById(R.id.btnDialogNegative);
        final Button positiveButton = (Button) dialog.findViewById(R.id.btnDialogPositive);

        // The comparison is by identity: the optional label gets the optional adapter, and any
        // other view gets the main one.
        if (DIALOG == sportsDialogoptional) {
            //ADAPTER FROM 2ND SPORTS BUTTON
            sportsListDF.setAdapter(adapterOptional);
        } else {
            sportsListDF.setAdapter(adapter);
        }


        sportsListDF.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row tap stores its position and enables OK.
                originalSelectedSportsIndex = position;

                if (!positiveButton.isEnabled())
                    positiveButton.setEnabled(true);
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DIALOG == sportsDialog) {
                    // The label and ID are updated in a posted runnable, which runs after this
                    // click handler has dismissed the dialog.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            sportsDialog.setText(Configs.sportsListItems.get(originalSelectedSportsIndex));
                            HTTPHelper.SPORTS_ID_ONE = Configs.sportsIdItems.get(originalSelectedSportsIndex);
                        }
                    });

                } else if (DIALOG == sportsDialogoptional) {
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            sportsDialogoptional.setText(Configs.sportsListItems.get(originalSelectedSportsIndex));

                            // An optional pick whose text equals the unselected resource string
                            // clears the second ID instead of storing one.
                            if (String.valueOf(sportsDialogoptional.getText()).equals(getString(R.string.unselected))) {
                                HTTPHelper.SPORTS_ID_TWO = "";

                            } else {
                                HTTPHelper.SPORTS_ID_TWO = Configs.sportsIdItems.get(originalSelectedSportsIndex);
                            }
                        }
                    });
                }
                dialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Cancel resets the index to 0 and closes without changing either label.
                originalSelectedSportsIndex = 0;
                dialog.dismiss();
            }
        });

        dialog.show();

        // originalSelectedSportsIndex is only ever 0 or a list position, so OK is enabled once the
        // dialog shows.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                if (originalSelectedSportsIndex != -1) {
                    positiveButton.setEnabled(true);
                } else {
                    positiveButton.setEnabled(false);
                }
            }
        });
    }

    //USEFUL HELPERS
    private static void SetValue(String value) {
        // Writes the value into the current queue box, passes it to state, and marks the entry
        // NON_FLAGGED.
        entry.setText(value);
        state.setMeasurementData(value);
        entry.setState(DataMeasurementItem.DataItemState.NON_FLAGGED);
    }

    /**
     * In guest mode Transmit and its state are left unchanged. Save is set for every user.
     */
    private static void SetTransmitSaveEnabled(boolean enabled) {
        if (Configs.isGuest == false) {
            btnTransmit.setEnabled(enabled);
            state.setTransmitEnabled(enabled);
        }
        btnSaveMeasurements.setEnabled(enabled);
    }

    /**
     * String.valueOf on a CharSequence, so a null argument yields the text null.
     */
    private static String asString(CharSequence cs) {
        return String.valueOf(cs);
    }

    /**
     * Once the stored use count reaches SENSOR_MAX_USE, marks the sensor as maxed out and warns;
     * otherwise adds one to the count. Example: a count one below the limit is raised to the
     * limit, and the next call warns.
     */
    private static void checkSensorCount() {
        final int numUsed = PreferenceValues.getUsedSensorCount();
        if (numUsed >= KineticDeviceHelper.SENSOR_MAX_USE) {
            KineticDeviceHelper.isSensorMax = true;
            NetworkConnectionHelper.notifDialog(MainActivity.getContext(), R.string.dialogTitle,
                    R.string.dialogSensorMessage, false, R.drawable.ic_action_warning);
        } else {
            PreferenceValues.setUsedSensorCount(numUsed + 1);
        }
    }

    //////////////////////// Async Tasks /////////////////////////////////////////////

    static String newData = "0";

    //Insert values on each fragment with its corresponding values
    private static Runnable recieveMessageFromSocket = new Runnable() {
        @Override
        public void run() {
            // Runs on the UI thread through socketHandler or usbHandler after a background task
            // has set recievedMessage. In re-measure mode a non-zero value replaces the whichPart
            // slot. In queue mode a non-zero value counts one sensor use, is stored in the current
            // box unless the last box is filled, and the queue advances. Afterwards all boxes are
            // enabled and recoloured.
            System.out.println("RECEIVED:" + recievedMessage);
            //Pull Computation Result and Insert into corresponding value
            newData = recievedMessage;


            if (isModifying) {
                // Both tasks format results with two decimals, so a zero average arrives as
                // exactly 0.00 and is ignored.
                boolean isZero = newData.equals("0.00");

                if (!isZero) {
                    // The slot order follows textBoxes. whichPart decides which of the ten
                    // arguments is newData; the other nine are the current box texts. The matching
                    // ResultFragment field is updated as well.
                    switch (whichPart) {
                        case HumanPartsLabel.MIDDLE_SCALENE_MUSCLE_R: {
                            HP.setMeasurements(newData,
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.middle_scalene_muscle_r = newData;
                        }
                        break;
                        case HumanPartsLabel.MIDDLE_SCALENE_MUSCLE_L: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    newData,
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.middle_scalene_muscle_l = newData;
                        }

                        break;
                        case HumanPartsLabel.SIDE_CHEST_R: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    newData,
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.side_chest_r = newData;
                        }

                        break;
                        case HumanPartsLabel.SIDE_CHEST_L: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    newData,
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));

                            ResultFragment.side_chest_l = newData;
                        }

                        break;
                        case HumanPartsLabel.SNUFF_BOX_R: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    newData,
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.snuff_box_r = newData;
                        }

                        break;
                        case HumanPartsLabel.SNUFF_BOX_L: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    newData,
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));


                            ResultFragment.snuff_box_l = newData;
                        }

                        break;
                        case HumanPartsLabel.PATTELLAR_LIGAMENT_R: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    newData,
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.patellar_ligament_r = newData;
                        }

                        break;
                        case HumanPartsLabel.PATTELLAR_LIGAMENT_L: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    newData,
                                    asString(tvMedialMalleolusBR.getText()),
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.patellar_ligament_l = newData;

                        }

                        break;
                        case HumanPartsLabel.MEDIAL_MALLEOLUS_BACK_R: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    newData,
                                    asString(tvMedialMalleolusBL.getText()));
                            ResultFragment.medial_malleolus_back_r = newData;
                        }

                        break;
                        case HumanPartsLabel.MEDIAL_MALLEOLUS_BACK_L: {
                            HP.setMeasurements(asString(tvMidScaleneR.getText()),
                                    asString(tvMidScaleneL.getText()),
                                    asString(tvSideChestR.getText()),
                                    asString(tvSideChestL.getText()),
                                    asString(tvSnuffBoxR.getText()),
                                    asString(tvSnuffBoxL.getText()),
                                    asString(tvPatellarLigamentR.getText()),
                                    asString(tvPatellarLigamentL.getText()),
                                    asString(tvMedialMalleolusBR.getText()),
                                    newData);
                            ResultFragment.medial_malleolus_back_l = newData;

                        }

                        break;
                    }
                }
                // After a re-measure the queue resumes: the current entry is marked WAITING again
                // and the head QUEUED. If the queue is empty, nothing is relabelled.
                isModifying = false;
                if (!entryOrder.isEmpty()) {
                    entry.setState(DataMeasurementItem.DataItemState.WAITING);

                    if (entryOrder.size() >= 1) {
                        entryOrder.peek().setState(DataMeasurementItem.DataItemState.QUEUED);
                    }
                }

            } else {
                isModifying = false;
                boolean isZero = newData.equals("0.00");

                if (!isZero) {
                    // Each accepted non-zero queue reading counts as one sensor use in
                    // preferences, even after the last box is filled.
                    PreferenceValues.setUsedSensorCount(PreferenceValues.getUsedSensorCount() + 1);
                    // Once the last box holds a number, isLastPart is true and new queue readings
                    // are no longer written.
                    if (isLastPart == false && !isModifying) {
                        SetValue(newData);
                    }
                    PrepareNextValue();
                }
            }

            // Re-enabling all boxes after every reading lets the user tap any filled box to
            // re-measure it. compareValues then recolours pairs whose done flag is clear.
            enableAll();
            compareValues();
        }
    };

    /*****************************************************
     * USB FUNCTIONS
     ******************************************************/
    static UsbDevice device = null;
    /**
     * Action shared by the permission PendingIntent and mUsbReceiver's filter. Both must match for
     * the grant reply to be delivered.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * Registered receivers are kept so unregisterDevicesRegister can remove them: objReceiver is
     * the permission receiver and usbObjReceiver is the window alarm receiver.
     */
    private BroadcastReceiver objReceiver, usbObjReceiver;
    IntentFilter filter;
    /**
     * Alarm service and PendingIntent for the end of the measuring window. The alarm is armed when
     * a capture starts and cancelled on Reset, on threshold arming and when a short capture is
     * dropped.
     */
    static AlarmManager usbAM;
    static PendingIntent usbPendingIntent;
    /**
     * Milliseconds. MEASURING_SECONDS is also expressed in this unit.
     */
    private static final long ONE_SECOND = 1000;

    //CONNECTIONS
    static UsbDeviceConnection connection = null;
    static UsbManager mUsbManager;
    /**
     * True once the interface is claimed. stopUsb and onDestroy close the connection only while it
     * is set.
     */
    static boolean isDeviceOpened = false;

    //TIMER
    public static boolean fiveSecondStarted = false;

    //CONDITIONS
    public static boolean continueCapture = false;
    /**
     * overFiveSeconds becomes true when the window alarm fires during a capture. The next low
     * reading that ends collection then yields a result instead of discarding the samples.
     */
    public static boolean overFiveSeconds = false;
    /**
     * Set once the last box holds a number. From then on, queue readings are not written and only
     * re-measures start a window.
     */
    public static boolean isLastPart = false;
    public static boolean isCalculating = false;
    /**
     * Counts low readings during a capture, starting at 1, and is not reset by readings above
     * threshold. The fifth low reading raises it to 6 and stops collection.
     */
    static int zeroCounter = 1;
    /**
     * Window length in milliseconds despite the name. Initialize sets it, and continueDataCapture
     * adds it to elapsedRealtime.
     */
    public static long MEASURING_SECONDS;
    /**
     * Loop condition of UsbServerTask. stopRunning and stopUsb clear it, and startUsbServer sets
     * it again.
     */
    public static boolean usbRunning = true;

    //USB Return Data
    private static String usbRetData;
    /**
     * Hex dump of every packet received. It is appended for each read and reset only when a
     * reading task starts.
     */
    static String resp = "";
    static String debugData = "";

    /**
     * Shows the latest reading and the active threshold; the threshold reads TH:0 while a
     * zero-threshold capture is armed.
     */
    private static Runnable showData = new Runnable() {
        @Override
        public void run() {
            tvDebugReceive.setText(debugData);
            if (isZeroThreshold) {
                tvCurrentThreshold.setText("TH:" + 0);
            } else {
                tvCurrentThreshold.setText("TH:" + String.valueOf(THRESHOLD));
            }
        }
    };

    /**
     * Logs the raw dump next to the computed value.
     */
    private static Runnable showResp = new Runnable() {
        @Override
        public void run() {
            Logger.LogServer("RECEIVED:" + resp + " COMPUTED" + recievedMessage);
        }
    };

    /**
     * Created in startUsbServer on its calling thread. The reading task posts showData to
     * debugHandler.
     */
    private Handler debugHandler, labelHandler,modifyHandler;

    /**
     * Text for the re-measured box. It is set just before showWaitingModify or showModifyLabel is
     * posted.
     */
    static String measuringLabel = "";

    /**
     * Receives the measuring-window alarm. If a capture is still collecting, it sets
     * overFiveSeconds, plays the calculating sound and shows the calculating state on the queue
     * box or the re-measured box. Otherwise it only beeps and clears fiveSecondStarted, so the
     * next reading above threshold arms a new window.
     */
    private BroadcastReceiver fiveSecondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (continueCapture == true) {
                    overFiveSeconds = true;
                    isCalculating = true;
                    SoundManager.playSound(ActivityContext, SoundManager.THRESHOLD_CALCULATING);
                    if(!isModifying) {
                        measuringLabel = getString(R.string.onCalculating);
                        usbHandler.post(showDefaultCalculating);
                    } else {
                        measuringLabel = getString(R.string.onCalculating);
                        usbHandler.post(showModifyLabel);
                    }
                } else {

                    SoundManager.playSound(ActivityContext, SoundManager.THRESHOLD_BEEP);
                    fiveSecondStarted = false;
                }
                if (Configs.isDebugLogOn == true) {
                    Logger.LogServer("##### " + MEASURING_SECONDS + " milliseconds Reached ######");
                }
            } catch (Exception ex) {
                Logger.LogServer("FiveSeconds Receiver", ex);
            }
        }
    };

    /**
     * Handles the permission reply and detach events. On a grant it opens the device, requires
     * interface 0 to have exactly two endpoints, claims it and starts the reading task on endpoint
     * 0. A denial shows a warning.
     */
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    // device is replaced by the one named in the reply.
                    device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // The default of false means a reply without the flag counts as denied.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            prepareDeviceDialog.show();
                            intf = device.getInterface(0);

                            int count = intf.getEndpointCount();
                            // Interfaces whose endpoint count is not two are rejected with a toast
                            // before any connection is opened.
                            if (count != 2) {
                                Toast.makeText(context, "オブジェクトを作成することができません", Toast.LENGTH_LONG).show();
                                return;
                            }

                            try {
                                UsbEndpoint ep = intf.getEndpoint(0);
                                connection = mUsbManager.openDevice(device);
                                // Passing true detaches any kernel driver bound to the interface
                                // before claiming it.
                                boolean iClaim = connection.claimInterface(intf, true);
                                if (!iClaim) {
                                    Toast.makeText(context, "Failed to initialize device", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The flag is set only after a successful claim, so stopUsb
                                    // closes only claimed connections.
                                    isDeviceOpened = true;
                                    //Start
                                    startUsbServer(connection, ep);
                                }
                            } catch (Exception ex) {
                                Logger.LogServer("mUsbReceiver", ex);
                            }
                        }
                    } else {
                        NetworkConnectionHelper.notifDialog(context, R.string.dialogTitle, R.string.usbNotPermitted, false, R.drawable.ic_action_warning);
                    }
                }
            }

            // On detach, plays the detach sound, then closes the connection and releases the
            // interface when a device was found.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                SoundManager.playSound(context, SoundManager.SENSOR_DETACHED);
                if (device != null) {
                    connection.close();
                    connection.releaseInterface(intf);
                }
            }
        }
    };

    private WeakReference<UsbServerTask> UsbTaskWeakRef;

    /**
     * Reads 64-byte bulk packets in a loop until usbRunning is cleared. Readings above THRESHOLD
     * start or extend a capture through continueDataCapture, and the fifth low reading ends it. A
     * capture that outlasted the measuring window yields the average of its samples after the
     * first four; a shorter one is discarded and the box returns to waiting.
     */
    private class UsbServerTask extends AsyncTask<Void, Void, String> {

        private static final int REQUEST = 0x03;
        private static final int REQUEST_TYPE = 0x80;
        private static final int REQ_VALUE = 0x0200;
        private static final int REQ_INDEX = 0x0000;
        /**
         * Buffer size for each bulk read, and the maximum number of bytes one read can return.
         */
        private static final int LENGTH = 64;

        private WeakReference<DataMeasurementFrag> usbTaskWeakRef;
        private UsbEndpoint usbEndPoint;
        private UsbDeviceConnection usbConn;

        public BigDecimal bd, DIVIDEND = new BigDecimal("260");
        public UsbServerTask(DataMeasurementFrag f, UsbDeviceConnection conn, UsbEndpoint endPoint) {
            usbTaskWeakRef = new WeakReference(f);
            usbEndPoint = endPoint;
            usbConn = conn;
        }

        boolean startSave = false;

        @Override
        protected String doInBackground(Void... voids) {
            int ret = 0;
            byte[] data = new byte[LENGTH];
            resp = "";

            while (usbRunning) {
                try {
                    // A timeout of 0 blocks until a packet arrives, so clearing usbRunning takes
                    // effect only after the next read returns.
                    ret = usbConn.bulkTransfer(usbEndPoint, data, LENGTH, 0);

                    // ret is the number of bytes read, and negative on failure. Reads that return
                    // nothing are skipped and the loop reads again.
                    if (ret > 0) {
                        // Re-checked because the flag may have been cleared while the read was
                        // blocked.
                        if (!usbRunning) {
                            break;
                        } else {
                            for (int i = 0; i < data.length; i++) {
                                resp += " 0x" + UsbUtil.toHexString(data[i]).toUpperCase();
                            }

                            // Concatenates the hex text of bytes 2 and 3 and parses it as base 16.
                            // With two hex digits per byte, 01 and 2C give 012C, which is 300.
                            usbRetData = UsbUtil.toHexString(data[2]) + UsbUtil.toHexString(data[3]);

                            Long outputD = Long.parseLong(usbRetData, 16);

                            BigDecimal bd = new BigDecimal(outputD.longValue());

                            //UI SHIT
                            debugData = String.valueOf(bd);
                            // The raw reading and the threshold are shown on the UI thread through
                            // debugHandler.
                            debugHandler.post(showData);

                            if (Configs.isDebugLogOn) {
                                Logger.LogServer("Compare:" + bd + "::" + THRESHOLD);
                            }

                            // A reading strictly above THRESHOLD counts as force; an equal reading
                            // counts as low.
                            if (bd.compareTo(THRESHOLD) > 0) {
                                continueDataCapture();
                            } else {
                                //Counts 5 Zeros before ending process automatically
                                if (isZeroThreshold && !overFiveSeconds) {
                                    continueDataCapture();
                                } else {
                                    if (continueCapture) {
                                        zeroCounter++;
                                        if (!overFiveSeconds && zeroCounter > 5) {
                                            continueCapture = false;
                                        } else {
                                            if (zeroCounter > 5) {
                                                continueCapture = false;
                                            }
                                        }
                                    }
                                    // Any low reading handled in this branch disarms the zero
                                    // threshold.
                                    isZeroThreshold = false;
                                }
                            }

                            // Collection has stopped. The outcome depends on whether the window
                            // alarm has already fired.
                            if (!continueCapture) {
                                if (overFiveSeconds) {
                                    BigDecimal f = new BigDecimal("0.00");
                                    // The first four samples are skipped and the rest are averaged
                                    // with HALF_UP rounding at two decimals. Example: readings 10,
                                    // 20, 30, 40, 100, 110, 120 give 330.00 / 3 = 110.00. With
                                    // exactly four samples the divisor is zero and the catch
                                    // resets the capture. With fewer samples the sum stays 0.00,
                                    // which the UI handler ignores.
                                    for (int k = 4; k < list.size(); k++) {
                                        Long store = Long.parseLong(list.get(k), 16);
                                        BigDecimal storebd = new BigDecimal(store.longValue());
                                        if (Configs.isDebugLogOn) {
                                            Logger.LogServer("ListContent:" + storebd);
                                        }
                                        f = f.add(storebd);
                                    }
                                    //Measurement: average of the readings after the first four
                                    f = f.divide(new BigDecimal(list.size() - 4), RoundingMode.HALF_UP);
                                    f = f.setScale(2, RoundingMode.HALF_UP);

                                    // The result text travels through the shared static field to
                                    // the runnable posted on usbHandler.
                                    recievedMessage = f.toString();

                                    usbHandler.post(recieveMessageFromSocket);
                                    if (Configs.isDebugLogOn) {
                                        Logger.LogServer("###### COMPUTED ######:" + recievedMessage);
                                    }

                                    // All capture state returns to its idle values, so the next
                                    // reading above threshold starts a fresh window.
                                    list.clear();
                                    zeroCounter = 1;
                                    fiveSecondStarted = false;
                                    overFiveSeconds = false;
                                    continueCapture = true;
                                    isCalculating = false;
                                    isZeroThreshold = false;
                                    debugHandler.post(showData);
                                } else {
                                    // The window never fired, so the samples are dropped and the
                                    // box shows waiting again. The pending alarm is cancelled so
                                    // it cannot end a later capture early.
                                    continueCapture = true;
                                    overFiveSeconds = false;
                                    zeroCounter = 1;

                                    fiveSecondStarted = false;
                                    list.clear();

                                    //UI SHIT
                                    if (!isModifying) {
                                        if (!isLastPart) {
                                            usbHandler.post(showWaiting);
                                        }
                                    } else {
                                        measuringLabel = getString(R.string.lblValueWaiting);
                                        usbHandler.post(showWaitingModify);
                                    }

                                    usbAM.cancel(usbPendingIntent);
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    // Any failure during a reading, such as a bad parse or a zero divisor, resets
                    // the capture and returns the box to waiting. The loop then continues with the
                    // next read.
                    list.clear();
                    zeroCounter = 1;
                    fiveSecondStarted = false;
                    overFiveSeconds = false;
                    continueCapture = true;
                    isCalculating = false;
                    isZeroThreshold = false;
                    usbHandler.post(showWaiting);
                    Logger.LogServer("USB Server Task", ex);
                }
            }
            return null;
        }

        /**
         * On the first reading of a capture it beeps, arms the window alarm MEASURING_SECONDS
         * ahead and shows the in-progress label on the re-measured box or the queue box. Each call
         * then appends the reading while collection is on. Once the last box is filled, a new
         * window is armed only in re-measure mode.
         */
        private void continueDataCapture() {
            if (Utilities.isNumeric(String.valueOf(tvMedialMalleolusBL.getText())) && isLastPart) {
                if (isModifying) {
                    if (!fiveSecondStarted) {
                        SoundManager.playSound(ActivityContext, SoundManager.THRESHOLD_BEEP);
                        fiveSecondStarted = true;
                        continueCapture = true;
                        // ELAPSED_REALTIME_WAKEUP counts time since boot including sleep and wakes
                        // the device when it fires.
                        usbAM.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MEASURING_SECONDS, usbPendingIntent);
                        measuringLabel = getString(R.string.onProgressMeasure);
                        usbHandler.post(showModifyLabel);
                    }
                }
            } else {
                if (isModifying) {
                    if (!fiveSecondStarted) {
                        SoundManager.playSound(ActivityContext, SoundManager.THRESHOLD_BEEP);
                        fiveSecondStarted = true;
                        continueCapture = true;
                        usbAM.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MEASURING_SECONDS, usbPendingIntent);
                        measuringLabel = getString(R.string.onProgressMeasure);
                        usbHandler.post(showModifyLabel);
                    }
                } else {
                    if (!fiveSecondStarted) {
                        SoundManager.playSound(ActivityContext, SoundManager.THRESHOLD_BEEP);
                        fiveSecondStarted = true;
                        continueCapture = true;
                        usbAM.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + MEASURING_SECONDS, usbPendingIntent);
                        measuringLabel = getString(R.string.onProgressMeasure);
                        usbHandler.post(showMeasuringLabel);
                    }
                }
            }

            if (continueCapture) {
                // usbRetData still holds this packet's hex reading, which the caller set just
                // before this call.
                list.add(usbRetData);
            }
        }

        /**
         * Clears the loop flag and closes the shared static connection, releasing the interface
         * afterwards.
         */
        public void stop() {
            usbRunning = false;
            connection.close();
            connection.releaseInterface(intf);
        }
    }

    //METHODS
    private KineticDataAccess storeMeasurements, loadMeasurements;

    /**
     * Runs on the UI thread and relabels the current queue entry as waiting. An exception, such as
     * one from a null entry, is only logged.
     */
    private Runnable showWaiting = new Runnable() {
        @Override
        public void run() {
            try {
                entry.setState(DataMeasurementItem.DataItemState.WAITING);
            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * Posted when the window alarm fires during a queue capture.
     */
    private Runnable showDefaultCalculating = new Runnable() {
        @Override
        public void run() {
            try {
                entry.setState(DataMeasurementItem.DataItemState.CALCULATING);
            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * Posted when a queue capture starts.
     */
    private Runnable showMeasuringLabel = new Runnable() {
        @Override
        public void run() {
            try {
                entry.setState(DataMeasurementItem.DataItemState.MEASURING);
            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * Records a zero. In queue mode the current entry takes the WAITINGZERO state. While
     * re-measuring, the tapped box gets 0.00 with the plain background and the re-measure ends. In
     * both cases the queue then advances and pairs are recoloured.
     */
    private Runnable setWaitingToZero = new Runnable() {
        @Override
        public void run() {
            try {
                if (!isModifying) {
                    entry.setState(DataMeasurementItem.DataItemState.WAITINGZERO);
                } else {
                    tvEntryModify.setText("0.00");
                    tvEntryModify.setBackgroundDrawable(nonFlagBackground);
                    isModifying = false;

                }
                PrepareNextValue();
                compareValues();
            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * Puts measuringLabel on the re-measured box with the plain background.
     */
    private Runnable showWaitingModify = new Runnable() {
        @Override
        public void run() {
            try {
                tvEntryModify.setText(measuringLabel);
                tvEntryModify.setBackgroundDrawable(nonFlagBackground);
            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * The re-measured box turns pink once the window has passed and blue while it is still
     * measuring.
     */
    private Runnable showModifyLabel = new Runnable() {
        @Override
        public void run() {
            try {
                //UI FEEDBACK
                tvEntryModify.setText(measuringLabel);
                if(overFiveSeconds) {
                    tvEntryModify.setBackgroundDrawable(pinkFlaggedBackground);
                } else {
                    tvEntryModify.setBackgroundDrawable(blueFlaggedBackground);
                }

            } catch (Exception ex) {
                Logger.LogServer(ex);
            }
        }
    };

    /**
     * Fallback used when no sensor is found. It warns, then runs SocketManagerTask on the thread
     * pool with a Handler bound to the calling thread, which must have a Looper.
     */
    public static void startSocketManager() {
        NetworkConnectionHelper.notifDialog(ActivityContext, R.string.dialogTitle, R.string.deviceNotFound, false, R.drawable.ic_action_warning);
        isRunning = true;
        try {
            socketHandler = new Handler();
            // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial executor.
            new SocketManagerTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            Logger.LogServer("Init Socket", ex);
        }
    }

    /**
     * Stops both loops by clearing their flags and closing the server and client sockets, which
     * makes a pending accept throw. The USB connection itself stays open; stopUsb closes it.
     */
    public static void stopRunning() {
        isRunning = false;
        isModifying = false;
        usbRunning = false;
        try {
            if (socketManager != null) {
                socketManager.close();
            }
            if (serverManager != null) {
                serverManager.close();
            }
        } catch (Exception e) {
            Logger.LogServer("Stop Running", e);
        }
    }

    /**
     * Closes the connection only when a device was found and its interface was claimed.
     */
    private static void stopUsb() {
        try {
            usbRunning = false;
            if (device != null) {
                if (isDeviceOpened) {
                    connection.close();
                    connection.releaseInterface(intf);
                }
            }
        } catch (Exception e) {
            Logger.LogServer("Stop USB", e);
        }
    }

    /**
     * Dismisses the setup dialog two seconds later, creates the handlers the reading task posts
     * to, and starts a reading task on the thread pool.
     */
    private void startUsbServer(UsbDeviceConnection udc, UsbEndpoint ep) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareDeviceDialog.dismiss();
            }
        }, 2000);

        UsbServerTask usbTask = new UsbServerTask(this, udc, ep);
        UsbTaskWeakRef = new WeakReference<>(usbTask);
        try {
            // usbRunning must be true before the task starts, or its loop exits at once.
            usbRunning = true;
            usbHandler = new Handler();
            debugHandler = new Handler();
            labelHandler = new Handler();
            modifyHandler = new Handler();

            new UsbServerTask(this, udc, ep).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        } catch (Exception e) {
            Logger.LogServer("Init USB Server", e);
        }
    }

    /////////////////// Detect Sensor //////////////////////////////////////////
    private boolean detectSensor() {
        // Clears earlier registrations and then sleeps two seconds on the calling thread, which is
        // the UI thread when called from Initialize or the button handlers.
        try {
            unregisterDevicesRegister();
            Thread.sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        try {
            mUsbManager = (UsbManager) ActivityContext.getSystemService(Context.USB_SERVICE);
            // Scans the attached devices for the first one with the expected vendor and product
            // IDs. For that device it registers mUsbReceiver, requests permission, builds the
            // alarm PendingIntent and registers fiveSecondReceiver. No match, or an error, returns
            // false, which starts the socket fallback.
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            //Check for multiple devices
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                if (device == null) {
                    return false;
                }

                // Devices without both expected IDs are skipped, and the first match is used.
                if (device.getVendorId() != KineticDeviceHelper.VENDORID || device.getProductId() != KineticDeviceHelper.PRODUCTID) {
                    continue;
                } else {
                    // The grant arrives later as an ACTION_USB_PERMISSION broadcast handled by
                    // mUsbReceiver.
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ActivityContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    filter = new IntentFilter(ACTION_USB_PERMISSION);
                    objReceiver = mUsbReceiver;

                    ActivityContext.registerReceiver(objReceiver, filter);
                    mUsbManager.requestPermission(device, mPermissionIntent);

                    usbObjReceiver = fiveSecondReceiver;
                    // The alarm intent and the receiver filter share the same action string, which
                    // routes the alarm to fiveSecondReceiver.
                    Intent intent = new Intent("jp.co.renrevan.fragments");
                    final IntentFilter intentF = new IntentFilter("jp.co.renrevan.fragments");
                    // Request code 0 and the same action on every call, so this PendingIntent
                    // matches the one any earlier alarm used, and usbAM.cancel can find it.
                    usbPendingIntent = PendingIntent.getBroadcast(ActivityContext, 0, intent, 0);
                    usbAM = (AlarmManager) ActivityContext.getSystemService(Context.ALARM_SERVICE);

                    ActivityContext.registerReceiver(usbObjReceiver, intentF);

                    // Returns true as soon as permission is requested. The device is opened later
                    // in mUsbReceiver.
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.LogServer("Detect USB", ex);
        }

        return false;
    }

    /**
     * Builds a multi-line description of each attached USB device, including its class name from
     * translateDeviceClass. The shared device field is overwritten as it iterates.
     */
    private void checkDevices() {
        UsbManager manager = (UsbManager) ActivityContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        String item = "";

        while(deviceIterator.hasNext()) {
            device = deviceIterator.next();
            item += "\nDeviceID: " + device.getDeviceId() +
                    "\nDeviceName: " + device.getDeviceName() +
                    "\nDeviceClass: " + device.getDeviceClass() + " - " + translateDeviceClass(device.getDeviceClass()) +
                    "\nDeviceSubClass: " + device.getDeviceSubclass() +
                    "\nVendorID: " + device.getVendorId() +
                    "\nProductID: " + device.getProductId() +
                    "\nContents: " + device.describeContents();
        }
    }

    /**
     * Maps UsbConstants class codes to readable names, with a fallback text for any other code.
     */
    private String translateDeviceClass(int deviceClass) {
        String translatedString = "";

        switch(deviceClass) {
            case UsbConstants.USB_CLASS_APP_SPEC : translatedString = "Application specific USB class"; break;
            case UsbConstants.USB_CLASS_AUDIO : translatedString = "USB class for audio devices"; break;
            case UsbConstants.USB_CLASS_CDC_DATA : translatedString = "USB class for CDC devices (communications device class)"; break;
            case UsbConstants.USB_CLASS_COMM : translatedString = "USB class for communication devices"; break;
            case UsbConstants.USB_CLASS_CONTENT_SEC : translatedString = "USB class for content security devices"; break;
            case UsbConstants.USB_CLASS_CSCID : translatedString = "USB class for content smart card devices"; break;
            case UsbConstants.USB_CLASS_HID : translatedString = "USB class for human interface devices (for example, mice and keyboards)"; break;
            case UsbConstants.USB_CLASS_HUB : translatedString = "USB class for USB hubs"; break;
            case UsbConstants.USB_CLASS_MASS_STORAGE : translatedString = "USB class for mass storage devices"; break;
            case UsbConstants.USB_CLASS_MISC : translatedString = "USB class for wireless miscellaneous devices"; break;
            case UsbConstants.USB_CLASS_PER_INTERFACE : translatedString = "USB class indicating that the class is determined on a per-interface basis"; break;
            case UsbConstants.USB_CLASS_PHYSICA : translatedString = "USB class for physical devices"; break;
            case UsbConstants.USB_CLASS_PRINTER : translatedString = "USB class for printers"; break;
            case UsbConstants.USB_CLASS_STILL_IMAGE : translatedString = "USB class for still image devices (digital cameras)"; break;
            case UsbConstants.USB_CLASS_VENDOR_SPEC : translatedString = "Vendor specific USB class"; break;
            case UsbConstants.USB_CLASS_VIDEO : translatedString = "USB class for video devices"; break;
            case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER : translatedString = "USB class for wireless controller devices"; break;
            default: translatedString = "Unknown USB class!";
        }

        return translatedString;
    }

    ///////////////// Socket Manager /////////////////////////

    public static class SocketManagerTask extends AsyncTask<Void, Void, String> {

        /**
         * The server binds only to the loopback address with a backlog of 50, so only processes on
         * this device can connect.
         */
        public static final int DEFAULT_PORT = 9090;
        private Thread socketListener = null;
        int counter = 1;
        String msgTx = "0";

        @Override
        protected String doInBackground(Void... voids) {
            // Serves one loopback client at a time. Each connection sends a 4-byte length and a
            // payload; the reading is taken from its first five bytes, and the reply is the
            // running total of all readings after the first two. The third exact zero produces a
            // result, averaged at two decimals and posted to the UI thread.
            System.out.println("STARTING SOCKET MANAGER.");
            try {
                DataInputStream dIn = null;
                serverManager = new ServerSocket(DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());

                while (isRunning) {
                    // accept blocks until a client connects, or throws once stopRunning closes the
                    // server.
                    socketManager = serverManager.accept();
                    dIn = new DataInputStream(socketManager.getInputStream());
                    final String retData;
                    String parseData = null;
                    // readInt reads a big-endian 4-byte length. A length of zero or less leaves
                    // retData empty; parsing that empty text then throws, which ends the loop
                    // through the catch and stops the server.
                    int length = dIn.readInt();
                    if(length > 0) {
                        //Only the first five bytes carry the reading; the rest is consumed without buffering
                        byte[] message = new byte[Math.min(length, 5)];
                        dIn.readFully(message, 0, message.length);
                        // Example: a length of 8 reads five bytes and then discards the other
                        // three.
                        skipFully(dIn, length - message.length);
                        parseData = KineticDeviceHelper.bytesToHex(message);
                        // With two hex characters per byte, characters 6 to 9 are the fourth and
                        // fifth payload bytes. A payload shorter than five bytes makes substring
                        // throw, which ends the server loop.
                        retData = parseData.substring(6, 10);
                    } else {
                        retData = "";
                    }

                    Long outputD = Long.parseLong(retData, 16);

                    list.add(retData);
                    // Zeros anywhere in the list count, including the first two readings.
                    if (retData.equals("0000")) {
                        listZero.add(retData);
                    }

                    BigDecimal bd = new BigDecimal(outputD.longValue());

                    BigDecimal f = new BigDecimal("0.00");
                    // Running total of every reading after the first two, recomputed from the
                    // whole list for each message. Example: readings 5, 5, 10, 20 give 30.00.
                    for (int k = 2; k < list.size(); k++) {
                        Long store = Long.parseLong(list.get(k), 16);
                        BigDecimal storebd = new BigDecimal(store.longValue());
                        System.out.println("Readings: " + storebd);
                        f = f.add(storebd);
                    }
                    System.out.println("Total:" + f);

                    String finalOutput = f.toString();

                    // The client receives the total as text followed by a newline.
                    DataOutputStream msgToClient = new DataOutputStream(socketManager.getOutputStream());
                    msgToClient.writeBytes(finalOutput + "\n");
                    System.out.println("Sent to Client: " + finalOutput);
                    // The third zero closes the measurement: the total is averaged over the
                    // readings after the first two. Example: 5, 5, 100, 0, 0, 0 gives 100.00 / 4 =
                    // 25.00.
                    if (listZero.size() == 3) {
                        f = f.divide(new BigDecimal(list.size() - 2), RoundingMode.HALF_UP);
                        f = f.setScale(2, RoundingMode.HALF_UP);

                        recievedMessage = f.toString();
                        // socketHandler was created on the thread that called startSocketManager,
                        // so the result is handled there.
                        socketHandler.post(recieveMessageFromSocket);

                        System.out.println("UNTOUCH");

                        list.clear();
                        listZero.clear();
                    }
                    // One message is read per connection before it is closed.
                    socketManager.close();
                }
            } catch (Exception ex) {
                Logger.LogServer("SocketTask", ex);
            } finally {
                try {
                    if (serverManager != null) {
                        serverManager.close();
                    }
                    System.out.println("Server closed");
                    if (socketManager != null) {
                        socketManager.close();
                    }
                    System.out.println("Socket closed");
                } catch (Exception ex) {
                    Logger.LogServer("Server Manager", ex);
                }
            }

            // Returns the last result text. onPostExecute ignores it and calls stopRunning, which
            // also clears the USB and re-measure flags.
            return recievedMessage;
        }

        /**
         * Discards exactly count bytes. skipBytes may skip fewer bytes or none, so a single
         * readByte forces progress, and it throws EOFException if the stream ends first. Example:
         * count 3, with skipBytes returning 0 and then 2, reads one byte and then skips two.
         */
        private static void skipFully(DataInputStream in, int count) throws IOException {
            while (count > 0) {
                int skipped = in.skipBytes(count);
                if (skipped <= 0) {
                    in.readByte();
                    skipped = 1;
                }
                count -= skipped;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            stopRunning();
        }

        /**
         * Only clears isRunning. A task blocked in accept keeps waiting until the next connection
         * arrives or the server socket is closed.
         */
        public void stop() throws IOException {
            isRunning = false;
        }
    }


    /*****************************************************
     * NESTED CLASSES
     ******************************************************/
    private class MeasurementValues {
        /**
         * Per-session holder created in Initialize. patientName starts as the default label text,
         * so hasData becomes true once a different name is set or values are present.
         */
        private String patientName = MainActivity.getContext().getString(R.string.lblDefaultPatientNameValue);
        private int sensorId = -1;
        private boolean transmitState = false;
        private boolean testState = true;
        private boolean sensorState = false;
        ArrayList<String> values = new ArrayList<>();

        public MeasurementValues() {}

        public boolean hasData(){
            return !patientName.equals(getString(R.string.lblDefaultPatientNameValue)) || !values.isEmpty();
        }
        public void setPatientName(String name){ patientName = name; }
        public String getPatientName(){ return patientName; }
        public void setMeasurementData(String value){ String.valueOf(value); }
        public ArrayList<String> getMeasurementData(){
            return values;
        }
        public void setSensorId(int id){ sensorId = id; }
        public int getSensorId(){ return sensorId; }
        /**
         * Mirrors the Transmit state that SetTransmitSaveEnabled sets outside guest mode.
         */
        public void setTransmitEnabled(boolean enabled){ transmitState = enabled; }
        public boolean isTransmitEnabled(){ return transmitState; }
        public void setTestEnabled(boolean enabled){ testState = enabled; }
        public boolean isTestEnabled(){ return testState; }
        public void setSensorEnabled(boolean enabled){ sensorState = enabled; }
        public boolean isSensorEnabled(){ return sensorState; }
    }
}
