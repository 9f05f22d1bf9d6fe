/*
 * Keeps app settings by wrapping two helper stores, cfgEMMC and cfgSD, which receive the shared
 * GlobalVariable and do the actual reading and writing. Load methods run the helpers and then copy
 * the results into this object's public fields and into GlobalVariable, while save methods only
 * forward to the helpers. LoadConfig must run before the Sos fields, station name and voucher
 * globals hold loaded values; until then they keep the defaults below. The Get methods read
 * through the helpers each time and do not refresh the cached fields.
 */
package com.pelledor.bms;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ClassConfig {
    public ClassConfigEMMC cfgEMMC;
    public ClassConfigSD   cfgSD;

    //-----------------------------------------------------------------------------------------------------------------
    public String strDate = "";
    /**
     * The Update*, IsBigUpdate, IsUpdate, isDownLoad and Sos* strings keep these initial values
     * until LoadUpdateStatus or LoadConfig replaces them; NowVer and NowVerTime are not reassigned
     * here.
     */
    public String NowVer = "1.25.201905202200";
    public String NowVerTime = "2019/05/20 22:00:00";
    public String UpdateVer = "0.91.201709200919";
    public String UpdateVerTime = "2017/09/20 09:19:00";
    public String UpdateVerTest = "0";
    public String isDownLoad = "false";
    public String UpdateDate = "99999999";
    public String IsBigUpdate = "N";
    public String IsUpdate = "Y";
    public String SosNumber = "0";
    public String SosType = "0";
    public String SosTime = "0";
    public String SosType1 = "0";
    public String SosCarsNum = "-1";
    public String SosCarStatus = "0";
    public String SosInjured = "-1";
    public float  fAlcohol = 99;
    private GlobalVariable globalVariable;

    /**
     * Both helpers get the same GlobalVariable instance this class writes to, so they all share
     * state.
     */
    public ClassConfig(GlobalVariable globalvariable) {
        this.globalVariable = globalvariable;
        this.cfgEMMC = new ClassConfigEMMC(globalvariable);
        this.cfgSD = new ClassConfigSD(globalvariable);
    }

    /**
     * Returns true only when the path exists and is a directory, so a plain file at that path
     * yields false.
     */
    private boolean CheckFile(String dir_path) {
        boolean ret = false;
        // --------------------------------------------
        File dir = new File(dir_path);
        if (dir.exists()) {
            // it do has a file folder
            if (dir.isDirectory()) {
                ret = true;
            }
        }
        return ret;
    }

    public boolean LoadConfig() {
        boolean r = true;

        // The day is fixed to GMT+08:00 whatever the device zone is, so an instant at 20:00 UTC is
        // already stored as the next calendar day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date curDate = new Date();
        strDate = formatter.format(curDate.getTime());

        // Loads the eMMC settings, then the SOS data, then the SD settings; if any step throws,
        // none of the copying below runs and the earlier field values stay.
        try {
            this.cfgEMMC.LoadConfigEMMC();
            this.cfgEMMC.LoadSos();
            this.cfgSD.LoadConfigSD();

            // for global
            this.SosNumber = this.cfgEMMC.strSosNumber;
            this.SosType = this.cfgEMMC.strSosType;//报案人类型
            this.SosTime = this.cfgEMMC.strSosTime;//出事时间
            this.SosType1 = this.cfgEMMC.strSosType1;//报案人类型结果(关联报案人类型)
            this.SosCarsNum = this.cfgEMMC.strSosCarsNum;//涉事车辆数
            this.SosCarStatus = this.cfgEMMC.strSosCarStatus;//车辆现状
            this.SosInjured = this.cfgEMMC.strSosInjured;//伤者人数

            this.globalVariable.strStationName = this.cfgEMMC.strStation;//站名
            // Stored in iStationTemp, unlike GetEMMCStation, which writes iStationIndex.
            this.globalVariable.iStationTemp = this.cfgEMMC.iStationIndex;//站名index

            this.globalVariable.strVoucherID = this.cfgEMMC.strVoucherID;
            this.globalVariable.strVoucherDate = this.cfgEMMC.strVoucherDate;
        } catch (Exception e) {
            Log.d("tony", "error:" + e);

            // On failure the bus number and driver ID are blanked so callers see empty values
            // rather than partial ones, and false is returned.
            this.cfgEMMC.strBusNo = "";
            this.cfgSD.strDriID = "";

            r = false;
        }

        return r;
    }
    //-----------------------------------------------------------------------------------------------------------------
    public boolean LoadConfigTPMS() {
        boolean r = true;

        // Reloads only the eMMC settings and copies nothing into fields or globals.
        try {
            this.cfgEMMC.LoadConfigEMMC();
        } catch (Exception e) {
            r = false;
        }

        return r;
    }
    public boolean LoadDVR() {
        boolean r = true;

        try {
            this.cfgEMMC.LoadEmmcDVR();
        } catch (Exception e) {
            r = false;
        }

        return r;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public boolean LoadUpdateStatus() {
        boolean r = true;
        // Fields are assigned in order, so if one read throws, the earlier ones are already
        // updated and the later ones keep their old values.
        try {
        this.UpdateVer = this.cfgEMMC.LoadAppUpdateVer();
        this.UpdateDate = this.cfgEMMC.LoadAppUpdateDate();
        this.IsBigUpdate = this.cfgEMMC.LoadAppUpdateIsBigUpdate();
        this.IsUpdate = this.cfgEMMC.LoadAppUpdateIsUpdate();
        this.isDownLoad = this.cfgEMMC.LoadAppUpdateIsDownLoad();
        this.UpdateVerTest = this.cfgEMMC.LoadAppUpdateTest();
        } catch (Exception e) {
            r = false;
        }
        return r;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public String GetAppVerEmmc() {
        // Reads straight from the helper each time, without touching UpdateVer or the other cached
        // fields.
        String r = this.cfgEMMC.LoadAppVer();
        return r;
    }

    public String GetAppTimeEmmc() {
        String r = this.cfgEMMC.LoadAppTime();
        return r;
    }

    public void SaveAppVerEmmc() {
        this.cfgEMMC.SaveAppVer();
    }

    public void SaveAppVerUpdateEmmc() {
        this.cfgEMMC.SaveAppUpdate();
    }

    public void SaveAppIsBigUpdateEmmc() {
        this.cfgEMMC.SaveAppIsBigUpdate();
    }

    public String GetAppVerUpdateEmmc() {
        String r = this.cfgEMMC.LoadAppUpdateVer();
        return r;
    }

    public String GetAppTimeUpdateEmmc() {
        String r = this.cfgEMMC.LoadAppUpdateTime();
        return r;
    }
    public String GetAppUpdateDateUpdateEmmc() {
        String r = this.cfgEMMC.LoadAppUpdateDate();
        return r;
    }

    public String GetAppUpdateIsDownLoad() {
        String r = this.cfgEMMC.LoadAppUpdateIsDownLoad();
        return r;
    }

    public String GetAppUpdateIsBigUpdate() {
        String r = this.cfgEMMC.LoadAppUpdateIsBigUpdate();
        return r;
    }
    public String GetAppUpdateIsUpdate() {
        String r = this.cfgEMMC.LoadAppUpdateIsUpdate();
        return r;
    }

    //-----------------------------------------------------------------------------------------------------------------
    public void SaveConfig() {
        // Writes the SD settings before the eMMC ones; SaveConfig1 writes only the SD part.
        this.cfgSD.SaveConfigSD();
        this.cfgEMMC.SaveConfigEMMC();
    }

    public void SaveConfig1() {
        this.cfgSD.SaveConfigSD();
    }

    public void GetEMMCStation(){
        this.cfgEMMC.LoadStation();
        // Copies the station index into the shared globals only after the helper has loaded it,
        // and logs it for debugging.
        this.globalVariable.iStationIndex = this.cfgEMMC.iStationIndex ;
        Log.d("tony", "emmc station index:"+this.globalVariable.iStationIndex);
    }

    public void SaveConfigEmmc() {
        this.cfgEMMC.SaveConfigEMMC();
    }

    public void SaveConfigSos() {
        // Only the SOS data is written; the other eMMC settings go through SaveConfigEmmc.
        this.cfgEMMC.SaveSos();
    }

    public void SaveEmmcDVR() {
        this.cfgEMMC.SaveDVR();
    }
}
