/*
 * Collects patient search criteria and routes either to the member list or to the measurement
 * screen. Initialize binds the seven text fields and two buttons. Search copies each filled field
 * into the static PatientParams fields through validateCriteria and, if at least one was filled,
 * pushes MembersFragment, which builds its request from PatientParams. The other button opens
 * DataMeasurementFrag directly. Setup marks Configs.fromSearch true and Configs.fromMeasurement
 * false, and guest mode or a device not ready for scanning disables the matching button.
 */
package jp.co.renrevan.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import jp.co.renrevan.device.helper.KineticDeviceHelper;
import jp.co.renrevan.helpers.Configs;
import jp.co.renrevan.helpers.NetworkConnectionHelper;
import jp.co.renrevan.helpers.PatientParams;
import jp.co.renrevan.kineticforumapp.MainActivity;
import jp.co.renrevan.kineticforumapp.NavigationList;
import jp.co.renrevan.kineticforumapp.R;

/**
* @desc Search Patient Fragment
* 
*/
public class CheckUpFragment extends Fragment {
											
	EditText editPatientFName, editPatientLName, editPatientLNameKin, editPatientFNameKin,
    editPatientNumber, editPatientEmail, editMedicalNo;
    Button btnSearch;
    Button btnNonMembers;
    
    /**
     * Assigned in onActivityCreated; optInstance returns it, or a new fragment if none has been
     * set up yet.
     */
    private static CheckUpFragment instance;
    
    public static CheckUpFragment newInstance() {
    	CheckUpFragment cuf = new CheckUpFragment();
        Bundle args = new Bundle();
        cuf.setArguments(args);
        return cuf;
    }   
    
    public static CheckUpFragment optInstance()
    {
    	return (instance != null) ? instance : new CheckUpFragment();
    }
	
    @Override
    public void onPause() {
        super.onPause();
    }
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// Set on every view creation; MembersFragment uses it to send its first request as a POST
		// and clears it when its own view is destroyed.
		Configs.fromSearch = true;
		System.out.println("CHECKUP FROM SEARCH:" + Configs.fromSearch);
		
		return inflater.inflate(R.layout.fragment_checkup, container, false);
	}
 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		
        
        NavigationList.SetActionBar(R.string.TAG_CHECKUP );
        NavigationList.SetSelectedItem(1);
               
        
        Initialize(getView());
        
        // Guests cannot run a search; the other button depends only on the device flag below.
        if (Configs.isGuest)
        		btnSearch.setEnabled(false);

        // When the device is not ready for scanning, the button that opens the measurement screen
        // is disabled.
        if (!KineticDeviceHelper.readyForScanning) 
        		btnNonMembers.setEnabled(false);
        
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}
	
	/**
	 * Every lookup goes through getView(), which is non-null only after onCreateView has returned
	 * a view, so this must run from onActivityCreated or later.
	 */
	private void Initialize(View v)
	{   		
		
	    editMedicalNo = (EditText) getView().findViewById(R.id.txtMedicalNo);
			   
		editPatientLName = (EditText) getView().findViewById(R.id.txtLastName);
		editPatientFName = (EditText) getView().findViewById(R.id.txtFirstName);
		
				
		editPatientLNameKin = (EditText) getView().findViewById(R.id.txtLastNameKin);
		editPatientFNameKin = (EditText) getView().findViewById(R.id.txtFirstNameKin);
		
		editPatientNumber = (EditText) getView().findViewById(R.id.txtPhoneNo);
		editPatientEmail = (EditText) getView().findViewById(R.id.txtEmailAddress);


		btnSearch = (Button) getView().findViewById(R.id.btnSearch);
		btnNonMembers = (Button) getView().findViewById(R.id.btnNonMember);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {	
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {
				// In debug login a fixed medical number is written into the field before
				// validation, so the search always has at least one criterion.
				if (Configs.isDebugLogin) editMedicalNo.setText("301");
				
				String mainCheckUpString = validateCriteria();				
				// An empty result means no field was filled, which brings up the incomplete-input
				// dialog instead of opening the member list.
				if (mainCheckUpString == "") {
					NetworkConnectionHelper.notifDialog(getActivity(), R.string.dialogTitle, R.string.dialogValidationIncomplete, false, R.drawable.ic_action_warning);     
				} else
					((MainActivity) getActivity()).PushFragment(MembersFragment.newInstance());
			}
		});
		
		btnNonMembers.setOnClickListener(new View.OnClickListener() {	
			@Override
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			public void onClick(View v) {			
				((MainActivity) getActivity()).PushFragment(DataMeasurementFrag.newInstance());
			}
		});

		// MembersFragment sets this back to true just before it opens the measurement screen.
		Configs.fromMeasurement = false;
	}
	
	@SuppressWarnings("unused")
	private void resetValues(){
		editMedicalNo.setText("");
		editPatientLName.setText("");
		editPatientFName.setText("");
		editPatientLNameKin.setText("");
		editPatientFNameKin.setText("");
		editPatientNumber.setText("");
		editPatientEmail.setText("");
	}
	
	/**
	 * Each filled field is copied into its PatientParams entry and adds one "1" to the result;
	 * each blank field sets its entry to "", so criteria from an earlier search, kept in the
	 * static fields, are not reused. Example: with only the medical number and email filled, the
	 * result is "11", MCODE and EMAIL are set and the other five entries are cleared.
	 */
	private String validateCriteria()
	{
		String response = "";
		
		//SET FIELD : VALUE
		if (isFilled(editMedicalNo)){
			PatientParams.MCODE = editMedicalNo.getText().toString();
			response += "1";
		}else PatientParams.MCODE = "";
		
		if (isFilled(editPatientFName)){
			PatientParams.FNAME = editPatientFName.getText().toString();
			response += "1";
		}else PatientParams.FNAME = "";
				
		
		if (isFilled(editPatientLName)){
			PatientParams.LNAME = editPatientLName.getText().toString();
			response += "1";
		}else PatientParams.LNAME = "";
		
		
		if (isFilled(editPatientEmail)){
			PatientParams.EMAIL = editPatientEmail.getText().toString();
			response += "1";
		}else PatientParams.EMAIL = "";
		
		
		if (isFilled(editPatientLNameKin)){
			PatientParams.LNAMEK = editPatientLNameKin.getText().toString();
			response += "1";
		}else PatientParams.LNAMEK = "";
		
		
		if (isFilled(editPatientFNameKin)){
			PatientParams.FNAMEK = editPatientFNameKin.getText().toString();
			response += "1";
		}else PatientParams.FNAMEK = "";
		
	
		if (isFilled(editPatientNumber)){
			PatientParams.TEL = editPatientNumber.getText().toString();
			response += "1";
		}else PatientParams.TEL = "";
	
		
		System.out.println(response);
	
		return response;
		
	}
	
	
	/**
	 * True when the field holds non-whitespace text, false when it is empty or blank.
	 */
	private boolean isFilled(EditText etText)
	{
	    // Trimming first means a field holding only spaces counts as empty.
	    if (etText.getText().toString().trim().length() == 0 ||  String.valueOf(etText.getText()).equals("")) {
	        return false;
	    }else 
	    	return true;
	}
	
	/**
	 * True only when all seven fields pass isFilled; evaluation stops at the first blank one.
	 */
	private boolean isAllEditTextFilled()
	{
		return isFilled(editMedicalNo) && isFilled(editPatientFName) &&
		   isFilled(editPatientLName) && isFilled(editPatientLName) &&
		   isFilled(editPatientEmail) && isFilled(editPatientLNameKin) && isFilled(editPatientFNameKin) &&
		   isFilled(editPatientNumber); 
		
	}

}
