/*
 * Lets the user pick a serial port, baud rate and device mode from three spinners, open or close
 * the port through OBD2Data with one toggle button, and send commands from fixed buttons or a text
 * box. OBD2Data reports each complete received frame through onDataCallback, which parses it with
 * processPGNData and renders one of three text layouts chosen by the mode spinner. The spinner
 * listeners store their choices in fields that btnStartClick reads only when the port is opened.
 * btnFlag records whether the port is open, and resultStr collects typed commands and the last
 * parse result.
 */
package com.pelledor.OBD2Data;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends Activity implements OBD2DataIF{
	private Spinner spinner, spinner2 , spinner3;
	private Button btn;
	private String spinnerCom = "COM1";
	private int spinnerBaud = 38400;
	private String spinnerFactory = "";
	/**
	 * True between an open and a close from btnStartClick; onDestroy checks it so closePort runs
	 * only when a port was opened here.
	 */
	boolean btnFlag = false;
	/**
	 * Replaced by each successful processPGNData call and appended to by sendCmdToTextView, so
	 * typed commands stay visible only until the next parsed frame.
	 */
	String resultStr = "";
	/**
	 * Lookup tables indexed by spinner position; their order must match the matching R.array
	 * resource, and a resource with more entries than its table makes onItemSelected index past
	 * the end.
	 */
	public static final String list[] = { "COM1", "COM2", "COM3", "COM4", "COM5","COM6", "COM7", "COM8" };
	public static final int baudlist[] = { 9600,38400 };
	public static final String Factorylist[] = { "0", "1", "2" };
	TextView textViewResult;
	TextView textViewResult1;
	TextView textViewResult2;
	EditText editText;
	/**
	 * Built with this activity as context; OBD2Data casts that context to OBD2DataIF to deliver
	 * callbacks.
	 */
	OBD2Data obd2Data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initTextView, because findViewById depends on it. The
		// spinner listeners are attached only after initTextView has filled the spinner fields.
		setContentView(R.layout.activity_obd);
		initTextView();
		obd2Data = new OBD2Data(this);
		listListenEvent();
		listListenEvent2();	
		listListenEvent3();	

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (btnFlag) {
			obd2Data.closePort();
			btnFlag = false;
		}
		super.onDestroy();
	}

	public void initTextView() {
		textViewResult = (TextView) findViewById(R.id.textResult);
		textViewResult1 = (TextView) findViewById(R.id.textResult1);
		textViewResult2 = (TextView) findViewById(R.id.textResult2);
		editText = (EditText) findViewById(R.id.edtInput);
		// Scrolling lets output longer than the view be read.
		textViewResult.setMovementMethod(ScrollingMovementMethod.getInstance());
		textViewResult2.setMovementMethod(ScrollingMovementMethod.getInstance());
		textViewResult1.setMovementMethod(ScrollingMovementMethod.getInstance());
		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.sel);
		btn = (Button) findViewById(R.id.btn);
	}

	@Override
	public void onDataCallback(final String rxdata, final String txdata) {
		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise, so the text views are only touched on that thread.
		runOnUiThread(new Runnable() {

	        @Override
	        public void run() {
	        	// A NumberFormatException from parsing is ignored; resultStr keeps its earlier
	        	// value, and the view is still refreshed below.
	        	try{resultStr = obd2Data.processPGNData(rxdata,txdata);}
				catch(NumberFormatException e){}
				// Mode "0" fills textViewResult, "1" fills textViewResult1 and "2" fills
				// textViewResult2. With any other value, including the initial "", nothing is
				// shown.
				if(spinnerFactory.equals("0"))textViewResult.setText(Showdata(txdata,rxdata));
				else if(spinnerFactory.equals("1"))textViewResult1.setText(Showdata1(rxdata));
				else if(spinnerFactory.equals("2"))textViewResult2.setText(Showdata2(rxdata));
	        }
	    });

	}
	/**
	 * Mode 0 layout: it also shows the sent text and resultStr. onDataCallback passes txdata
	 * first, matching this parameter order.
	 */
	public String Showdata(String TxData,String Rxdata) {

		String Msg = "EngineSpeed = "+obd2Data.getEngineSpeed()+"\n"
				+"FanSpeed = "+obd2Data.getFanSpeed()+"\n"
				+"TripDistance = "+obd2Data.getTripDistance()+"\n"
				+"TotalDistance = "+obd2Data.getTotalDistance()+"\n"
				+"EngineCoolantTemperature = "+obd2Data.getEngineCoolantTemperature()+"\n"
				+"EngineOilTemperature = "+obd2Data.getEngineOilTemperature()+"\n"
				+"ParkingBrakeSwitch = "+obd2Data.getParkingBrakeSwitch()+"\n"
				+"VehicleSpeed = "+obd2Data.getVehicleSpeed()+"\n"
				+"BrakeSwitch = "+obd2Data.getBrakeSwitch()+"\n"
				+"ClutchSwitch = "+obd2Data.getClutchSwitch()+"\n"
				+"EngineFuelRate = "+obd2Data.getEngineFuelRate()+"\n"
				+"AmbientAirTemperature = "+obd2Data.getAmbientAirTemperature()+"\n"
				+"TransmissionOilTemperature = "+obd2Data.getTransmissionOilTemperature()+"\n"
				+"Send"+TxData+"\n"
				+resultStr + "\n"
				+"Receive = "+ Rxdata +"\n";

				return Msg;
	}
	/**
	 * Mode 1 layout. The getters dispatch on OBD2Data.device, and values it has no source for come
	 * back as "NA" or "0".
	 */
	public String Showdata1(String Rxdata) {

		String Msg =  "Speed: "+obd2Data.getVehicleSpeed()+"\n"
					+ "RPM: "+obd2Data.getEngineSpeed()+"\n"
					+ "Engine load: "+obd2Data.getEngineload()+"\n"
					+ "Battery Voltage: "+obd2Data.getBatteryVoltage()+"\n"
					+ "Engine Temperature: "+obd2Data.getEngineCoolantTemperature()+"\n"
					+ "Throttle position: "+obd2Data.getThrottleposition()+"\n"
					+ "Emergency Braking: "+obd2Data.getEmergencyBrake()+"\n"
					+ "Brake: "+obd2Data.getBrakeSwitch()+"\n"
					+ "Clutch: "+obd2Data.getClutchSwitch()+"\n"
					+ "Cruise Control: "+obd2Data.getCruise()+"\n"
					+ "DTC: "+obd2Data.getdtc()+"\n"
					+ "MAF: "+obd2Data.getMAF()+"\n"
					+ "Distance: "+obd2Data.getTotalDistance()+"\n"
					+ "Average Fuel Economy: "+obd2Data.getFU()+"\n"
					+ "Receive = "+ Rxdata +"\n";
				

				return Msg;
	}
	/**
	 * Mode 2 layout. "IntakeairT" reads getAmbientAirTemperature and "DistanceSinceECUreset" reads
	 * getTotalDistance, which map to atbs_3648's intake-air and distance-since-reset values in
	 * this mode.
	 */
	public String Showdata2(String Rxdata) {

		String Msg =  "Fuel Pressure: "+obd2Data.getFP()+"\n"
					+ "RPM: "+obd2Data.getEngineSpeed()+"\n"
					+ "Speed: "+obd2Data.getVehicleSpeed()+"\n"
					+ "Engine load: "+obd2Data.getEngineload()+"\n"
					+ "Enginecoolant"+"T: "+obd2Data.getEngineCoolantTemperature()+"\n"
					+ "Intakeair"+"T: "+obd2Data.getAmbientAirTemperature()+"\n"
					+ "Throttleposition: "+obd2Data.getThrottleposition()+"\n"
					+ "BatteryVoltage: "+obd2Data.getBatteryVoltage()+"\n"
					+ "MIL: "+obd2Data.getMIL()+"\n"
					+ "EmergencyBrake: "+obd2Data.getEmergencyBrake()+"\n"
					+ "Acceleration: "+obd2Data.getAcceleration()+"\n"
					+ "EmergencyBrake12: "+obd2Data.getEmergencyBrake12()+"\n"
					+ "PTO: "+obd2Data.getPTO()+"\n"
					+ "BRAKE: "+obd2Data.getBrakeSwitch()+"\n"
					+ "CLUTCH: "+obd2Data.getClutchSwitch()+"\n"
					+ "ACC: "+obd2Data.getACC()+"\n"
					+ "DistanceSinceECUreset: "+obd2Data.getTotalDistance()+"\n"
					+ "Receive = "+ Rxdata +"\n";
				

				return Msg;
	}
	/**
	 * Appends a line such as "cmd  :  AT Z" to resultStr. onSendClick ignores the returned string.
	 */
	public String sendCmdToTextView(String data) {
		resultStr = resultStr + "cmd  :  "+data +"\n";  
		return resultStr;
	}


	/**
	 * 下拉式選單
	 */
	private void listListenEvent() {
		ArrayAdapter<CharSequence> comList = ArrayAdapter.createFromResource(this, R.array.ComPort, android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(comList);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// position indexes list, so the nth R.array.ComPort entry must correspond to
				// list[n].
				spinnerCom = list[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	private void listListenEvent2() {
		ArrayAdapter<CharSequence> comList2 = ArrayAdapter.createFromResource(this, R.array.ComBaud, android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(comList2);
		spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				spinnerBaud = baudlist[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	private void listListenEvent3() {
		ArrayAdapter<CharSequence> comList = ArrayAdapter.createFromResource(this, R.array.device, android.R.layout.simple_spinner_dropdown_item);
		spinner3.setAdapter(comList);
		spinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				spinnerFactory = Factorylist[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	/**
	 * Opening calls setDevice before openPort. openPort starts the send-queue thread only when
	 * device is 0, and the receive handler picks its decoder by device.
	 */
	public void btnStartClick(View v) {
		if (btnFlag) {
			Toast.makeText(MainActivity.this, spinnerCom + "  close",Toast.LENGTH_SHORT).show();
			obd2Data.closePort();
			btn.setText("START");
			btnFlag = false;

		} else {
			Toast.makeText(MainActivity.this, spinnerCom + "  open",Toast.LENGTH_SHORT).show();
			// Expects "0", "1" or "2" from Factorylist.
			obd2Data.setDevice(Integer.parseInt(spinnerFactory));
			obd2Data.openPort(spinnerCom, spinnerBaud);	
			btn.setText("STOP");
			btnFlag = true;
		}
	}
	
	/**
	 * These buttons pass fixed decimal strings to inputData, which forwards to j1939.inputData
	 * whatever the selected mode.
	 */
	public void BtnToSendClick1(View v) {	
		obd2Data.inputData("61444");
	}
	public void BtnToSendClick2(View v) {	
		obd2Data.inputData("65213");
	}
	public void BtnToSendClick3(View v) {	
		obd2Data.inputData("65248");
	}
	public void BtnToSendClick4(View v) {	
		obd2Data.inputData("65262");
	}
	public void BtnToSendClick5(View v) {	
		obd2Data.inputData("65265");
	}
	public void BtnToSendClick6(View v) {	
		obd2Data.inputData("65269");
	}
	public void BtnToSendClick7(View v) {	
		obd2Data.inputData("65272");
	}
	public void BtnToSendClick8(View v) {	
		obd2Data.inputData("65266");
	}
	/**
	 * Performs the same action as BtnIniClick.
	 */
	public void BtnClickAT_1(View v) {	
		obd2Data.initnalOBD();
	}
	public void BtnClickAT_2(View v) {	
		// sendData routes by mode: mode 0 goes to j1939.sendData, and modes 1 and 2 are encoded by
		// sendcmd and written straight to the port.
		obd2Data.sendData("AT D");
	}
	public void BtnClickAT_3(View v) {	
		obd2Data.sendData("AT L0");
	}
	public void BtnClickAT_4(View v) {	
		obd2Data.sendData("AT E0");
	}
	public void BtnClickAT_5(View v) {	
		obd2Data.sendData("AT SP A");
	}
	public void BtnClickAT_6(View v) {	
		obd2Data.sendData("AT JE");
	}
	public void BtnClickAT_7(View v) {	
		obd2Data.sendData("AT H1");
	}
	public void BtnIniClick(View v) {
		obd2Data.initnalOBD();	
	}

	public void BtnClear(View v) {
		// Only the mode 0 view and resultStr are cleared; the other two views keep their text.
		textViewResult.setText("");	
		resultStr = "";
	}
	public void onSendClick(View v) {
		// The command is logged into resultStr before it is sent, so it appears in the next mode 0
		// refresh.
		sendCmdToTextView(editText.getText().toString());
		obd2Data.sendData(editText.getText().toString());
	}

}
