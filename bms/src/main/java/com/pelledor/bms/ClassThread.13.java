package com.pelledor.bms;
import android.util.Log;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds a background task that fetches the alarm monitoring parameters from the web service and
 * copies them into the shared GlobalVariable fields that the real-time alarm logic uses.
 */
public class ClassThread {

	/**
	 * Shared state that the task both reads (the web-service and XML helpers) and writes
	 * (thresholds, continuity flags, the priority table). It must be set before the runnable
	 * executes, because every step dereferences it.
	 */
	private GlobalVariable globalVariable;
	/**
	 * Keeps asking for the parameters until one non-null reply arrives, applies every Item in it,
	 * then starts the judging engine once. After a successful reply the loop ends, so a single run
	 * of this task loads the configuration only once.
	 */
	private Runnable runMonitoringParameters = new Runnable()
	{
		@Override
		public void run() 
		{		
			
			Log.d("tony", "Monitoring Parameters");
			
			// Null means "no reply yet" and is the only thing that keeps the while loop going; any
			// non-null string, even one with no usable items, ends the polling.
			String strXML = null;
			
			// Poll the web service until the monitoring parameters are received
			while(strXML==null) {
			
				// A null return is treated as a failed attempt and leads to another try after the
				// pause below.
				strXML = globalVariable.GetMonitoringWebService("MDT_Alarm.asmx/MonitoringParameters");
				
				if(strXML==null) {
					// Gives up the processor and then pauses through SleepMain(6000) before
					// retrying, so an unreachable service is polled at intervals rather than in a
					// tight loop.
					Thread.yield();
					globalVariable.SleepMain(6000);
				} else {
					// Only the first Result element is read; any further Result elements in the
					// reply are ignored.
					NodeList nodesVoucher = globalVariable.GetXML(strXML).getElementsByTagName("Result");
				  	Element eVoucher = (Element) nodesVoucher.item(0);
                  				
					NodeList nodesRuns  = eVoucher.getElementsByTagName("Item");
					// With zero items the for loop does nothing, yet OpenJudge is still called, so
					// the engine starts with whatever values the shared fields already held.
					int iCount = nodesRuns.getLength(); 
					
					for (int i = 0; i < iCount; i++)
					{ 							
						// Each Item describes one warning type. Its WarningProjectName picks which
						// group of fields below it updates, and it can match at most one group. If
						// two items share a name, the later one overwrites the earlier one's
						// values.
						final Element eRuns = (Element) nodesRuns.item(i);
						// Every value is parsed inside one try per item. A malformed number or an
						// out-of-range priority throws, which silently drops the rest of that
						// item, while fields it already assigned keep their new values. Later
						// items are still processed. In every group an empty attribute leaves the
						// previous value untouched, and IsContinues counts as true only when it is
						// exactly the string "true".
						try
						{	
							//優先順序
							if(!eRuns.getAttribute("Priority").equals(""))
							{
								// Priority is 1-based. For example, Priority "3" stores this
								// item's project name at index 2 of RealTimePriority. "0", or a
								// value larger than the array, throws and is caught, so none of
								// this item's warning settings are applied.
								globalVariable.RealTimePriority[Integer.valueOf(eRuns.getAttribute("Priority"))-1] = eRuns.getAttribute("WarningProjectName");
							}						
							
							//車速限制
							if (eRuns.getAttribute("WarningProjectName").equals("\u8d85\u901f\u8b66\u544a"))
							{
								//車速限制
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitSpeed = Integer.valueOf(eRuns.getAttribute("SetValueMax"));	
								// Logged after the optional update, so when SetValueMax is empty
								// this shows the limit that was already in place.
								Log.d("tony", "\u8eca\u901f:"+globalVariable.iLimitSpeed);
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isOverSpeedContinue = true;
								else 
									globalVariable.isOverSpeedContinue = false;
								// The continuity flag is always rewritten for a matching item,
								// unlike the numeric fields, which change only when their
								// attribute is non-empty.
								Log.d("tony", "\u662f\u5426\u9023\u7e8c:"+globalVariable.isOverSpeedContinue);
								//發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iOverSpeedCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
								// WarningFrequency is stored as an int. A value such as "2.5"
								// throws, which skips the time-range update and this log line.
								Log.d("tony", "\u8d85\u901f\u767c\u751f\u6b21\u6578:"+globalVariable.iOverSpeedCount);
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.OverSpeedSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));								
								// This is the last step for the speed group. The TPMS and
								// collision groups that follow use the same pattern, except that
								// the battery-voltage minimum is parsed with Float.valueOf, so it
								// accepts decimals.
								Log.d("tony", "\u8d85\u901f\u6642\u9593\u7bc4\u570d:"+globalVariable.OverSpeedSec);
							}							
							//TPMS胎壓警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u80ce\u58d3\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSPressureContinue = true;
								else 
									globalVariable.isTPMSPressureContinue = false;						
								//胎壓限制-最大值
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitMaxPressure = Integer.valueOf(eRuns.getAttribute("SetValueMax"));
								//胎壓限制-最小值
								if (!eRuns.getAttribute("SetValueMin").equals("")) globalVariable.iLimitMinPressure = Integer.valueOf(eRuns.getAttribute("SetValueMin"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSPressureSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS胎壓警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSPressureCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//TPMS胎溫警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u80ce\u6eab\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSTempatureContinue = true;
								else 
									globalVariable.isTPMSTempatureContinue = false;						
								//胎溫限制-最大值
								if (!eRuns.getAttribute("SetValueMax").equals("")) globalVariable.iLimitTempature = Integer.valueOf(eRuns.getAttribute("SetValueMax"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSTempatureSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS胎溫警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSTempatureCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//TPMS電壓警告
							if (eRuns.getAttribute("WarningProjectName").equals("TPMS\u96fb\u58d3\u8b66\u544a"))
							{	
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isTPMSBatteryVoltageContinue = true;
								else 
									globalVariable.isTPMSBatteryVoltageContinue = false;						
								//電壓限制-最小值
								if (!eRuns.getAttribute("SetValueMin").equals("")) globalVariable.iLimitBatteryVoltage = Float.valueOf(eRuns.getAttribute("SetValueMin"));
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.TPMSBatteryVoltageSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//TPMS電壓警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iTPMSBatteryVoltageCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							
							//防碰撞警告
							//前方碰撞警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u524d\u65b9\u78b0\u649e\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSFcwContinue = true;
								else 
									globalVariable.isFCWSFcwContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSFcwSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//前方碰撞警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSFcwCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//行人碰撞警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u884c\u4eba\u78b0\u649e\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSManContinue = true;
								else 
									globalVariable.isFCWSManContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSManSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//行人碰撞警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSManCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//前方車距警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u524d\u65b9\u8eca\u8ddd\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSHeadwayContinue = true;
								else 
									globalVariable.isFCWSHeadwayContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSHeadwaySec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//前方車距警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSHeadwayCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//車道偏離警告
							if (eRuns.getAttribute("WarningProjectName").equals("\u8eca\u9053\u504f\u96e2\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSShiftContinue = true;
								else 
									globalVariable.isFCWSShiftContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSShiftSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//車道偏離警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSShiftCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
							//FCWS系統警告
							if (eRuns.getAttribute("WarningProjectName").equals("FCWS\u7cfb\u7d71\u8b66\u544a"))
							{
								//是否連續
								if (eRuns.getAttribute("IsContinues").equals("true")) 
									globalVariable.isFCWSSystemFailContinue = true;
								else 
									globalVariable.isFCWSSystemFailContinue = false;	
								//觀察時間點
								if (!eRuns.getAttribute("WarningTimeRange").equals("")) globalVariable.FCWSSystemFailSec = Integer.valueOf(eRuns.getAttribute("WarningTimeRange"));
								//FCWS系統警告發生次數
								if (!eRuns.getAttribute("WarningFrequency").equals("")) globalVariable.iFCWSSystemFailCount = Integer.valueOf(eRuns.getAttribute("WarningFrequency"));
							}
						}	
						catch(Exception ex) {	}
					}
					//即時告警開啟判斷引擎
					globalVariable.clsRT.OpenJudge();					
				}
			}
		
		}		
	};
}
