package com.pelledor.bms;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Two background lookups that fetch an employee's name from a web service and report the
 * outcome through SendMsg.
 */
public class CheckDeviceActivity extends Activity {
	// Initiate
	private GlobalVariable globalVariable;
	/**
	 * Both runnables write the shared empName, so whichever lookup succeeds last decides its
	 * value.
	 */
	private String empID = "", empID1 = "", empName = "";
	
	/*--- Check Name Thread ---*/
	private Runnable runGetName = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("emp_ID", empID));
			String strXML = globalVariable.GetNewTCWebService("MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");
				// Any ReturnCode other than "1" sends no message at all; only a null response
				// sends NameError.
				if (ReturnCode.equals("1")) { // 比對user工號成功
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					Element RunsVoucher = (Element) nodesRuns.item(0);
					String UserName = RunsVoucher.getAttribute("USER_NAME");
					// DOM getAttribute gives an empty string when USER_NAME is missing, so a
					// missing or blank name both send NameNull.
					if (UserName.equals("")) {
						SendMsg("NameNull", "ok");
					} else {
						empName = UserName;
						// 工號	
						globalVariable.DeviceSendEmpID = empID;
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					}
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};
	/*--- Check Name Thread ---*/
	private Runnable runGetName1 = new Runnable() {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Same lookup as runGetName, but for empID1, which becomes DeviceSendEmpID on success.
			params.add(new BasicNameValuePair("emp_ID", empID1));
			String strXML = globalVariable
					.GetNewTCWebService("MDT_USER.asmx/GetUserName", params);
			if (strXML != null) {
				NodeList nodesVoucher = globalVariable.GetXML(strXML)
						.getElementsByTagName("Result");
				Element eVoucher = (Element) nodesVoucher.item(0);
				String ReturnCode = eVoucher.getAttribute("ReturnCode");
				if (ReturnCode.equals("1")) { // 比對user工號成功
					NodeList nodesRuns = eVoucher.getElementsByTagName("Item");
					Element RunsVoucher = (Element) nodesRuns.item(0);
					String UserName = RunsVoucher.getAttribute("USER_NAME");
					if (UserName.equals("")) {
						SendMsg("NameNull", "ok");
					} else {
						empName = UserName;
						// 工號
						globalVariable.DeviceSendEmpID = empID1;
						SendMsg("ShowButton", "ok");
						SendMsg("ShowMsg", "確認   員工成功...");
					}
				}
			} else {
				SendMsg("NameError", "ok");
			}
		}
	};
}
