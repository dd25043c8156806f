/*
 * Runs a measurement screen that fills six body-part cells in a fixed order with values that
 * arrive as text lines on a local loopback socket, and shows weather data that is fetched in the
 * background and can be edited by hand. Initialize binds the views, builds the queue of cells, and
 * starts the weather task and the socket server. Each received line is posted to the main thread,
 * which writes a value into the waiting cell and advances the queue. The Transmit button is
 * enabled once the queue is empty. Entered values, sensor id and weather live in a
 * MeasurementValues object, which survives because the instance is retained, and RestoreState
 * replays them into the rebuilt views.
 */
package jp.co.renrevan.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.regex.Pattern;

import jp.co.renrevan.adapters.WeatherDescriptionAdapter;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PrefectureHelper;
import jp.co.renrevan.helpers.PreferenceValues;
import jp.co.renrevan.helpers.WeatherHelper;
import jp.co.renrevan.humanparts.helpers.HeadLeft;
import jp.co.renrevan.humanparts.helpers.HumanParts;
import jp.co.renrevan.humanparts.helpers.HumanPartsLabel;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;
import jp.co.renrevan.models.DataMeasurementItem;

import org.json.JSONObject;

@SuppressWarnings("all")
public class DataMeasurementFragment extends Fragment  {
	TextView headLeft, headRight, handLeft, handRight;
	TextView feetLeft, feetRight;
	TextView prefectureName;
	TextView weatherDescrip, temperature;
	/**
	 * Body-part label of the cell the user last tapped for modification, taken from
	 * HumanPartsLabel.
	 */
	private int whichPart;
	/**
	 * Set to true by any cell tap and reset to false only when the click listeners are installed.
	 */
	private boolean isModifying = false;
	
	Button btnCancel, btnTransmit;
	
	/**
	 * Copy of the random sensor id that is also kept in state, so RestoreState can put it back.
	 */
	int simulatedSensorId = 1;
	HumanParts HP = new HumanParts();
	
	
	
	HeadLeft HL;
	
	/**
	 * Cell that the next socket value is written to; it stays null until StartProcess dequeues
	 * one, and the socket runnable ignores messages while it is null.
	 */
	DataMeasurementItem entry;
	/**
	 * Queue of cells still waiting for a value, filled by InitializeProcess in the order head,
	 * hand, feet, left before right.
	 */
	LinkedList<DataMeasurementItem> entryOrder = 
			new LinkedList <DataMeasurementItem>();
	/**
	 * Holds everything that must survive view recreation; it lives as long as this retained
	 * fragment instance.
	 */
	MeasurementValues state = new MeasurementValues();
	Random rand = new Random();
	
	static Handler modHandler;
	static String newData = "0";
	LinearLayout loader;
	LinearLayout weatherDescripHolder, temperatureHolder;
	
	/**
	 * Shared across weather dialogs, so the selected condition persists between openings and can
	 * be preset by the weather download.
	 */
	WeatherDescriptionAdapter adapter = new WeatherDescriptionAdapter();
	
	/**
	 * Attaches an empty argument bundle, so the fragment carries no parameters.
	 */
	public static DataMeasurementFragment newInstance(){
		DataMeasurementFragment fragment = new DataMeasurementFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance, and therefore state, entryOrder and the socket fields, across
		// configuration changes, while the views are rebuilt.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_datameasurement, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		NavigationList.SetActionBar(R.string.TAG_DATAMEASUREMENT);
		NavigationList.SetSelectedItem(1);
		// Runs before onResume, so the views and queue exist when onResume restores or starts the
		// process.
		Initialize(getView());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Initialize has already stored a sensor id from 0 to 999 at this point, and a stored id
		// alone makes hasData true, so after Initialize the RestoreState branch is the one taken.
		if(state.hasData()){
			RestoreState();
		}else{
			LoadWeather();
			StartProcess();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		 // Shutting down the connection and closing the server makes the blocked accept or read in
		 // SocketServerTask throw, which ends its loop.
		 try {
				if (socket != null && !socket.isClosed()) {
				    socket.shutdownInput();
	                socket.shutdownOutput();
					socket.close();
					System.out.println("DestroyView Socket closed");
				}
				if(server!=null){
					server.close();
					System.out.println("DestroyView Server closed");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}
	
	/**
	 * Binds the views and listeners, then runs the setup in this order: click handlers, sensor id,
	 * the cell queue, and finally the weather task and socket server. The queue must exist before
	 * the socket starts delivering values.
	 */
	private void Initialize(View v){

		RelativeLayout content = (RelativeLayout)v.findViewById(R.id.rlContent);
		headLeft = (TextView) content.findViewById(R.id.txtHeadLeft);
		headRight = (TextView) content.findViewById(R.id.txtHeadRight);
		handLeft = (TextView) content.findViewById(R.id.txtHandLeft);
		handRight = (TextView) content.findViewById(R.id.txtHandRight);
		feetLeft = (TextView) content.findViewById(R.id.txtFeetLeft);
		feetRight = (TextView) content.findViewById(R.id.txtFeetRight);
		prefectureName = (TextView) content.findViewById(R.id.lblPrefecture);
		LinearLayout weather = (LinearLayout)content.findViewById(R.id.llWeatherDetails);
		loader = (LinearLayout)weather.findViewById(R.id.llLoader);

		
		weatherDescripHolder = (LinearLayout)weather.findViewById(R.id.llWeatherDesciption);
		temperatureHolder = (LinearLayout)weather.findViewById(R.id.llTemperature);
		weatherDescrip = (TextView) weather.findViewById(R.id.txtWeatherDescription);
		temperature = (TextView) weather.findViewById(R.id.txtWeatherTemperature);
		btnCancel = (Button)content.findViewById(R.id.btnCancel);
		btnTransmit = (Button)content.findViewById(R.id.btnTransmitData);
		
		temperature.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog title is the temperature label minus its final character.
				if(temperature.getText().equals(getString(R.string.txtTemperatureDefault))) {		//If no temperature value is set yet
					ShowInputDialog(getString(R.string.lblTemperature).substring(0, getString(R.string.lblTemperature).length() - 1), "");
				} else {
					// Drops the last two characters, the "°C" suffix added when the value is
					// stored. For example, "27.00°C" is prefilled as "27.00".
					ShowInputDialog(getString(R.string.lblTemperature).substring(0, getString(R.string.lblTemperature).length() - 1), 
							temperature.getText().subSequence(0, temperature.getText().length() - 2).toString());
				}
				
			}
		});

		// Tapping the weather description opens the condition picker; the temperature text has its
		// own listener above.
		weatherDescripHolder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ShowWeatherDialog();
			}
		});
		
		

		btnCancel.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener cancelDialog = new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainActivity)getActivity()).PopFragments();
					}
				};
				
				// Asks for confirmation before leaving. Only the positive answer pops the
				// fragment, and the negative handler does nothing.
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.dialogTitleCancelDataMeasurement))
			    .setMessage(getString(R.string.dialogMessageCancelDataMeasurement))
			    .setPositiveButton(android.R.string.yes, cancelDialog)
			    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			        	return;
			        }
			     })
			     .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
			}
		});
		// Opens the result screen; the button is enabled by SetTransmitEnabled once all six cells
		// are filled.
		btnTransmit.setOnClickListener(new OnClickListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).PushFragment(ResultFragment.newInstance());
			}
		});
		
		// -1 means no prefecture is chosen, and then the label keeps its layout text.
		if(PreferenceValues.getPrefecture() != -1) prefectureName.setText(PrefectureHelper.getPrefectureNameAt(PreferenceValues.getPrefecture()));
		userModifyDataMeasurement();
		/** Rand int initialization **/
		int n = rand.nextInt(1000);
		// nextInt(1000) gives an id from 0 to 999, never the -1 that hasData treats as unset.
		SetSensorID(n);
		/** END **/
		InitializeProcess();
		LoadWeather();
		// Started last, so the cell queue already exists when the first message can arrive.
		startSocket();
	}

	/**
	 * Installs a tap handler on each of the six cells. A tap flags the cell with the flagged
	 * background and "Modifying.." text, sets isModifying, and records which part was tapped in
	 * whichPart.
	 */
	private void userModifyDataMeasurement()
	{
		isModifying=false;
		HL = new HeadLeft(HP, headLeft);
		headLeft.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				headLeft.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				headLeft.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.HEAD_LEFT;
			}
		});
				
		headRight.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				headRight.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				headRight.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.HEAD_RIGHT;
			}
		});
		handLeft.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				handLeft.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				handLeft.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.HAND_LEFT;
			}
		});
		handRight.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				handRight.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				handRight.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.HAND_RIGHT;
			}
		});
		feetLeft.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				feetLeft.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				feetLeft.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.FOOT_LEFT;
			}
		});
		feetRight.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				feetRight.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_table_item_recieved_flagged));
				feetRight.setText("Modifying..");
				isModifying=true;
				whichPart=HumanPartsLabel.FOOT_RIGHT;
			}
		});
	}

	/**
	 * Shows a Save/Cancel dialog. Both buttons reach the empty switch cases, so neither one
	 * changes any state; the dialog just closes.
	 */
	private void modifyData()
	{
		DialogInterface.OnClickListener modifyDialog = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};
		
		android.app.AlertDialog.Builder alert = new AlertDialog.Builder(getView()
				.getContext())
				.setMessage("Waiting for Data...")
			    .setPositiveButton("Save", modifyDialog)
			    .setNegativeButton("Cancel", modifyDialog);
		     alert.show();
	}
	
	/**
	 * Screen state kept on the retained fragment. Default values mark "nothing entered": the
	 * default patient name, an empty values list, and sensor id -1.
	 */
	private class MeasurementValues {
		private String patientName = MainActivity.getContext().getString(R.string.lblDefaultPatientNameValue);
		private String weatherDescription = "";
		private String weatherTemperature = "";
		private int sensorId = -1;
		private boolean transmitState = false;
		private boolean testState = true;
		private boolean sensorState = false;
		private boolean weatherLoaded = false;
		ArrayList<String> values = new ArrayList<String>();
		
		
		
		public boolean hasData() {
			// True if any one of the three differs from its default. For example, an id of 0 with
			// no values still counts as data.
			return (!patientName.equals(getString(R.string.lblDefaultPatientNameValue)) || !values.isEmpty() || sensorId != -1);
		}
		
		public void setPatientName(String name) {
			this.patientName = name;
		}
		
		public String getPatientName() {
			return patientName;
		}
		
		/**
		 * Appends, so the list order matches the order in which cells were filled, and
		 * RestoreState relies on that order.
		 */
		public void setMeasurementData(String value) {
			this.values.add(String.valueOf(value));
		}
		
		public void setWeatherDescription(String weatherDescription) {
			this.weatherDescription = weatherDescription;
		}
		
		public String getWeatherDescription() {
			return weatherDescription;
		}
		
		public void setWeatherTemperature(String weatherTemperature) {
			this.weatherTemperature = weatherTemperature;
		}
		
		public String getWeatherTemperature() {
			return weatherTemperature;
		}
		
		/**
		 * Returns the live list, not a copy.
		 */
		public ArrayList<String> getMeasurementData() {
			return values;
		}
		
		public void setSensorId(int id) {
			this.sensorId = id;
		}
		
		public int getSensorId() {
			return sensorId;
		}

		public void setTransmitEnabled(boolean enabled) {
			transmitState = enabled;
		}
		
		public boolean isTransmitEnabled() {
			return transmitState;
		}
		
		public void setTestEnabled(boolean enabled) {
			testState = enabled;
		}
		
		public boolean isTestEnabled() {
			return testState;
		}
		
		public void setSensorEnabled(boolean enabled) {
			sensorState = enabled;
		}
		
		public boolean isSensorEnabled() {
			return sensorState;
		}
		
		public void setWeatherLoaded(boolean state) {
			weatherLoaded = state;
		}
		public boolean isWeatherLoaded() {
			return weatherLoaded;
		}
	}
	
	/**
	 * Rebuilds the six-cell queue, then gives each stored value to the next cell in turn. With two
	 * stored values, head left and head right get them, and StartProcess then marks hand left as
	 * waiting.
	 */
	private void RestoreState() {
		InitializeProcess();
		for(String value : state.getMeasurementData()) {
			entry = entryOrder.remove();
			entry.setText(String.valueOf(value));
		}
		
		// Only the local copy is restored here; state already holds the same id.
		simulatedSensorId = state.getSensorId();
		
		btnTransmit.setEnabled(state.isTransmitEnabled());
		
		if(state.isSensorEnabled()){
			// Shown again only if the sensor flag was saved as enabled.
			NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.dialogSensorMessage, false, R.drawable.ic_action_warning);
		}
		
		// Reuses the saved weather text instead of downloading again. Otherwise a new load starts,
		// which is also the case while the first load is still running.
		if(state.isWeatherLoaded()) {
			loader.setVisibility(View.GONE);
			weatherDescripHolder.setVisibility(View.VISIBLE);
			temperatureHolder.setVisibility(View.VISIBLE);
			weatherDescrip.setText(state.getWeatherDescription());
			temperature.setText(state.getWeatherTemperature());
		} else {
			LoadWeather();
		}
		
		StartProcess();
	}
	
	/**
	 * Wraps the six cell views in fresh items, so any earlier queue position is discarded; entry
	 * is cleared so socket messages are ignored until StartProcess runs.
	 */
	private void InitializeProcess() {
		entryOrder.clear();
		entryOrder.add(new DataMeasurementItem(headLeft));
		entryOrder.add(new DataMeasurementItem(headRight));
		entryOrder.add(new DataMeasurementItem(handLeft));
		entryOrder.add(new DataMeasurementItem(handRight));
		entryOrder.add(new DataMeasurementItem(feetLeft));
		entryOrder.add(new DataMeasurementItem(feetRight));
		entry=null;
	}
	/**
	 * The weak reference lets the task be reached without holding a strong link to it; the task
	 * itself holds this fragment only weakly.
	 */
	private void LoadWeather(){
	
		
		LoadWeather asyncTask = new LoadWeather(this);
		asyncTaskWeakRef = new WeakReference<DataMeasurementFragment.LoadWeather>(asyncTask);
		try	{
			asyncTask.execute();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	private Handler handler ;
	/**
	 * The Handler is created on the calling thread (the main thread, via Initialize), so the
	 * runnables it posts update the views there.
	 */
	private void startSocket(){
		SocketServerTask socketTask = new SocketServerTask(this);
		SocketTaskWeakRef = new WeakReference<DataMeasurementFragment.SocketServerTask>(socketTask);
		try {
			handler = new Handler();
			// Runs on the thread pool, so the endless accept loop does not block tasks started
			// with execute(), such as LoadWeather, which run on the serial executor.
			socketTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e){e.printStackTrace();}
	}
	private WeakReference<SocketServerTask> SocketTaskWeakRef;
	/**
	 * Serves one line per connection: accept, read a line, reply, hand the line to the main
	 * thread, close, and repeat until an exception ends the loop.
	 */
	private class SocketServerTask extends AsyncTask<Void, Void, String> {
		private Thread socketListener = null;

		/**
		 * Bound to the loopback address below, so only clients on the same device can connect on
		 * this port.
		 */
		public static final int DEFAULT_PORT = 9090;
		/**
		 * Fixed reply sent to each client after its line is read.
		 */
		String msgTx="0";
		private WeakReference<DataMeasurementFragment> socketTaskWeakRef;

		private SocketServerTask(DataMeasurementFragment f) {
			this.socketTaskWeakRef = new WeakReference<DataMeasurementFragment>(f);
		}

		@Override
		protected String doInBackground(Void... params) {
			/**
			 * Create a server socket and wait for client connections. This
			 * call blocks until a connection is accepted from a client
			 */

			try {
				// Backlog of 50 pending connections. This assignment to the shared server field is
				// what onDestroyView later closes.
				server = new ServerSocket(DEFAULT_PORT, 50, InetAddress.getLoopbackAddress());
				// Leaves the loop only through an exception, for example when onDestroyView closes
				// the server during accept.
				while (true) {
					socket = server.accept();

			/**
			 * If this code is reached, a client has connected and
			 * transferred data Read the data into the buffer
			 * reader
			 */
			BufferedReader br = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));
			/* Read the message from the buffer reader by invoking readLine() */
			recievedMessage = br.readLine();

			// A null recievedMessage here means the client closed without sending a line.
			System.out.println("msg received:" + recievedMessage);

			BufferedWriter bw = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream()));
			/*
			 * Append the line terminator and flush the buffer so as to ensure
			 * transmission of the data
			 */
			bw.write(msgTx + "\n\r");
			bw.flush();
			 // The runnable reads recievedMessage when it runs on the main thread, not at the
			 // moment it is posted.
			 handler.post(recieveMessageFromSocket);
			 socket.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes both sockets whichever way the loop ended, including after an exception.
				try {
					if(server!=null){
					server.close();
					
					}
					System.out.println("Server closed");
					if(socket!=null){
					socket.close();
					}
					System.out.println("Socket closed");
				
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// Last message received; onPostExecute ignores it and only closes the sockets again.
			return recievedMessage;
			}

		/**
		 * Repeats the cleanup from doInBackground; calling close() on an already closed socket has
		 * no effect.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if(server!=null){
				server.close();
				}
				System.out.println("PostExecute Server closed");
				if(socket!=null){
				socket.close();
				}
				System.out.println("PostExecute Socket closed");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Shared between the background socket thread and onDestroyView, which closes them from the
	 * main thread.
	 */
	private ServerSocket server = null;
	private Socket socket = null;
	/**
	 * Written by the socket thread and read by recieveMessageFromSocket on the main thread.
	 */
	private String recievedMessage="";
	
	/**
	 * Pulls the value out of one received line and moves the queue on. The line loses its last
	 * character, is split on commas, and the part after the colon in the third field is used. For
	 * example, "a,b,value:36.5X" gives "36.5".
	 */
	private Runnable recieveMessageFromSocket = new Runnable() {

		public void run() {
			
			String message = recievedMessage;
			// Empty or null lines are skipped, and so is anything that arrives before StartProcess
			// has chosen a cell.
			if (message == null || message.length() < 1 || entry == null) {
				return;
			}
			// drop the last character of the message before splitting it
			String[] msg = message.substring(0,
					message.length() - 1).split(",");
			// Lines with fewer than three comma fields, or a third field without a colon, are
			// dropped without advancing the queue.
			if (msg.length < 3) {
				return;
			}
			String[] field = msg[2].split(":");
			if (field.length < 2) {
				return;
			}
			// Must run before PrepareNextValue, which replaces entry with the next cell.
			SetValue(field[1]);
			PrepareNextValue();
		}

	};
	
	private WeakReference<LoadWeather> asyncTaskWeakRef;
	/**
	 * Fetches weather for the saved prefecture in the background, then fills the description and
	 * temperature on the main thread.
	 */
	private class LoadWeather extends AsyncTask<String, Void, JSONObject> {
		private WeakReference<DataMeasurementFragment> fragmentWeakRef;
		
		private LoadWeather(DataMeasurementFragment f) {
			this.fragmentWeakRef = new WeakReference<DataMeasurementFragment>(f);
		}
		
		@Override
		protected void onPreExecute() {}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			System.out.println("LOADING WEATHER");
	        JSONObject response = null;
			try {
				//if the location hasn't been selected, then it's empty
				if (PreferenceValues.getPrefecture()==-1) {
	            } else {
	            	// Uses the prefecture's longitude and latitude; a failed request or parse
	            	// leaves response null.
	            	response = new JSONObject(NetworkConnectionHelper.getWeatherData(PrefectureHelper.getLongtitueAt(PreferenceValues.getPrefecture()), PrefectureHelper.getLatitudeAt(PreferenceValues.getPrefecture())));	
	            }
	        }
	        catch(Exception ex){ex.printStackTrace();}
			// Null when no prefecture is set or when the fetch failed.
			return response;
		}
		
		@Override
		protected void onPostExecute(JSONObject response) {
			// The loader is hidden and the weather counts as loaded even when response is null, so
			// RestoreState will not retry; the fields keep their previous text in that case.
			loader.setVisibility(View.GONE);
			weatherDescripHolder.setVisibility(View.VISIBLE);
			temperatureHolder.setVisibility(View.VISIBLE);
			state.setWeatherLoaded(true);
			
			if(response != null) {
				try 
			 	{ 
					// The condition id in the first "weather" entry is mapped both to adapter
					// indices and to display text.
					String keycode = response.getJSONArray("weather").getJSONObject(0).getString("id");
					int[] indexes = WeatherHelper.getIndexEquivalentOfKeycode(keycode);
					Log.i("", String.valueOf(indexes[0]) + " " + String.valueOf(indexes[1]));
					// Preselects the matching condition in the picker only when both group and
					// child were found; -1 marks no match.
					if(indexes[0] != -1 && indexes[1] != -1) adapter.setSelectedChild(indexes[0], indexes[1]);
					state.setWeatherDescription(WeatherHelper.getChildUsingKeycode(keycode));
					// Converts the "main.temp" value from Kelvin to Celsius with two decimals. For
					// example, 300.15 becomes "27.00°C".
					state.setWeatherTemperature(String.format("%.2f", response.getJSONObject("main").getDouble("temp") - 273.15) + "\u00b0C");
				
					weatherDescrip.setText(state.getWeatherDescription());
					temperature.setText(state.getWeatherTemperature());
			 	} 
			 	catch(Exception ex) { ex.printStackTrace(); }
			}
			super.onPostExecute(response);
		}
	}
	
	/**
	 * Dequeues the first cell as the one awaiting data and marks the following cell as queued
	 * without removing it.
	 */
	private void StartProcess() {
		if(!entryOrder.isEmpty())
		{
			entry = entryOrder.remove();
			entry.setState(DataMeasurementItem.DataItemState.WAITING);
			if(!entryOrder.isEmpty()) {entryOrder.peek().setState(DataMeasurementItem.DataItemState.QUEUED);}
		}
	}
	
	/**
	 * Called after each stored value. It enables Transmit once no cells remain; otherwise it
	 * advances exactly like StartProcess. After the sixth value the queue is empty, and entry
	 * still points at the last cell.
	 */
	private void PrepareNextValue() {
		if(entryOrder.isEmpty())
		{
			SetTransmitEnabled(true);
		}
		else
		{
			entry = entryOrder.remove();
			entry.setState(DataMeasurementItem.DataItemState.WAITING);
			if(entryOrder.size() >= 1) {entryOrder.peek().setState(DataMeasurementItem.DataItemState.QUEUED);}
		}
	}
	
	/**
	 * Temperature entry dialog. The text is checked on every edit, and Save stores the value with
	 * a "°C" suffix.
	 */
	private void ShowInputDialog(final String title, String currentValue) {
		
		// Accepts partial input while typing: an optional minus, then either 0 with an optional
		// "." and up to two decimals, or one to three digits starting with 1-9 with optional "."
		// and up to two decimals.
		final Pattern inputRegex = Pattern.compile("(^-{0,1})+(((0)+(\\.{1}\\d{0,2}$)?)|([1-9]{1}\\d{0,2}$|[1-9]{1}\\d{0,2}\\.{1}\\d{0,2}$))?");
		// Requires a complete value: "0" must have one or two decimals, and a trailing "." is
		// rejected. For example, "12." and "0" fail while "12.5" and "0.5" pass.
		final Pattern valueRegex = Pattern.compile("(^-{0,1})+(((0)+(\\.{1}\\d{1,2}$))|([1-9]{1}\\d{0,2}$|[1-9]{1}\\d{0,2}\\.{1}\\d{1,2}$))");
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_input);
		dialog.setCancelable(true);
		
		TextView header = (TextView)dialog.findViewById(R.id.txtDialogInputHeader);
		final EditText input = (EditText)dialog.findViewById(R.id.txtDialogInput);
		final Button negativeButton = (Button)dialog.findViewById(R.id.btnDialogNegative);
		final Button positiveButton = (Button)dialog.findViewById(R.id.btnDialogPositive);

		header.setText(title);
		// Save starts enabled unless currentValue equals the default temperature text; after that,
		// every edit resets it through the watcher.
		if(!currentValue.equals(getString(R.string.txtTemperatureDefault))){
			input.setText(currentValue);
			positiveButton.setEnabled(true);
		} else {
			positiveButton.setEnabled(false);
		}
		
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				int length = text.length();
				
				// A keystroke that breaks the partial pattern is removed again. For example,
				// typing a fourth digit in "123" leaves "123". The deletion triggers this watcher
				// once more with the shortened text.
				if(!inputRegex.matcher(text).matches() && length > 0) s.delete(length - 1, length);
				// Save is enabled only while the text is a complete value, so "-" or "12." keeps
				// it disabled.
				if(valueRegex.matcher(input.getText().toString()).matches() && input.getText().toString().length() > 0) positiveButton.setEnabled(true);
				else positiveButton.setEnabled(false);
			}
		});
		
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the typed text as is, plus "°C", which is why the temperature listener
				// strips two characters when prefilling.
				state.setWeatherTemperature(input.getText() + "\u00b0C");
				temperature.setText(state.getWeatherTemperature());
				dialog.dismiss();
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Condition picker over the shared adapter. Cancel restores the selection that was active when
	 * the dialog opened, and Save copies the selected text to state and the label.
	 */
	private void ShowWeatherDialog() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_weatherdescription);
		dialog.setCancelable(true);
		
		Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenSize = new Point();
		display.getSize(screenSize);
		// Sizes the dialog to 85% of the display width and 80% of its height; a 1080x1920 display
		// gives 918x1536.
		dialog.getWindow().setLayout((int)(screenSize.x * 0.85f), (int)(screenSize.y * 0.8f));
		
		
		final ExpandableListView conditionList = (ExpandableListView)dialog.findViewById(R.id.elsvWeatherCondition);
		final Button negativeButton = (Button)dialog.findViewById(R.id.btnDialogNegative);
		final Button positiveButton = (Button)dialog.findViewById(R.id.btnDialogPositive);
		// Captured before any clicks, so Cancel can undo changes made in this dialog.
		final int[] previousIndex = adapter.getSelectedIndex();
		
		if(adapter.hasChildSelected()) positiveButton.setEnabled(true);
		conditionList.setAdapter(adapter);
		conditionList.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				adapter.setSelectedChild(groupPosition, childPosition);
				if(!positiveButton.isEnabled()) positiveButton.setEnabled(true);
				return false;
			}
		});
		
		// Recomputes the button state after the adapter is attached; Save stays disabled until a
		// child is selected.
		if(adapter.hasChildSelected()) positiveButton.setEnabled(true);
		else positiveButton.setEnabled(false);
		
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				state.setWeatherDescription(adapter.getSelectedChildValue());
				weatherDescrip.setText(state.getWeatherDescription());
				dialog.dismiss();
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Puts back the selection from when the dialog opened, so a cancelled pick does
				// not carry over to the next opening.
				adapter.setSelectedChild(previousIndex[0], previousIndex[1]);
				dialog.dismiss();
			}
		});
		dialog.show();
		
		if(adapter.hasChildSelected())
		{
			// Waits 250 ms after show so the list has been laid out and has a height before the
			// selected group is expanded and scrolled to.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					conditionList.expandGroup(previousIndex[0]);
					// Scrolls so the selected child is roughly centred: half the list height minus
					// half of one child view's height.
					conditionList.setSelectionFromTop(previousIndex[0] + previousIndex[1], conditionList.getHeight() / 2 - adapter.getChildView(previousIndex[0], previousIndex[1], false, null, null).getHeight() / 2);
					
					conditionList.setOnGroupExpandListener(new OnGroupExpandListener() {
						int lastExpandedGroupPosition = previousIndex[0];
						
						@Override
						public void onGroupExpand(final int groupPosition) {
							// Keeps at most one group open by collapsing the previously expanded
							// group, then scrolls to the new group after a 250 ms delay to let the
							// expansion finish.
							if (groupPosition != lastExpandedGroupPosition) {
								conditionList.collapseGroup(lastExpandedGroupPosition);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									conditionList.setSelection(groupPosition);
								}
							}, 250);
							lastExpandedGroupPosition = groupPosition;
						}
					});
				}
			}, 250);		
		}
		else
		{
			// Same one-group-open behaviour, installed at once because there is no saved selection
			// to scroll to first.
			conditionList.setOnGroupExpandListener(new OnGroupExpandListener() {
				int lastExpandedGroupPosition = previousIndex[0];
				
				@Override
				public void onGroupExpand(final int groupPosition) {
					if (groupPosition != lastExpandedGroupPosition) {
						conditionList.collapseGroup(lastExpandedGroupPosition);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {conditionList.setSelection(groupPosition);}
					}, 250);
					lastExpandedGroupPosition = groupPosition;
				}
			});
		}
	}
	
	/**
	 * Shows the value in the current cell and records it in state so RestoreState can replay it;
	 * entry must be non-null, which the socket runnable checks.
	 */
	private void SetValue(String value) {
		entry.setText(String.valueOf(value));
		state.setMeasurementData(value);
	}
	
	/**
	 * Keeps the field and state in step; RestoreState reads the id back from state.
	 */
	private void SetSensorID(int id) {
		simulatedSensorId = id;
		state.setSensorId(id);
	}
	
	/**
	 * Mirrors the button state into state so it survives view recreation.
	 */
	private void SetTransmitEnabled(boolean enabled) {
		btnTransmit.setEnabled(enabled);
		state.setTransmitEnabled(enabled);
	}
}
