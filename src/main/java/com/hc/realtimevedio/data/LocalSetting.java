/*
 * Keeps the signed-in user's details and the chosen server in one shared LocalSetting instance,
 * saved through LocalStorage under keys prefixed "LS.". LoadCurUserInfo and LoadServer copy stored
 * values into the fields. SetCurUserInfo, SetServer and setFirstStart update the fields and save
 * them at once. Init swaps in a fresh instance whose fields hold defaults until a load method is
 * called.
 */
package com.hc.realtimevedio.data;

import android.content.Context;

import com.hc.realtimevedio.io.LocalStorage;

public class LocalSetting {
    /**
     * Prefix added to every storage key, so "USERID" is stored as "LS.USERID".
     */
    private final String mFieldPref= "LS.";
    /**
     * Created lazily by getInstance, or replaced at any time by Init.
     */
    static LocalSetting mInstance;
    
    LocalStorage mStorage;

    int USERID;
    String USERNAME;
    String WORKNO;
    String TOKEN="";
    String GME_APPID="";
    int TRTC_APPID=0;
    String PUSH_SERVER="";
    int ROLEID=0;
    String SERVER_DEV="https://dev.service.example:18006";
    String SERVER_PRODUCT="https://prod.service.example:18006";
    /**
     * Fallback server that LoadServer uses when no server has been saved.
     */
    String SERVER_DEFAULT=SERVER_PRODUCT;
    String SERVER_INUSE=SERVER_PRODUCT;
    boolean FIRSTSTART =true;

    public static final int EXTRA_MAIN=1;
    public static final int EXTRA_BGWIKI=2;
    public LocalSetting(){
        mStorage=LocalStorage.getInstance();
    }
    public static LocalSetting getInstance() {
        if(mInstance==null)
            mInstance=new LocalSetting();
        return mInstance;
    }
    public static void Init(Context context){
        mInstance=new LocalSetting();
    }
    public int getUserId() {
        return USERID;
    }
    public String getToken() {
        return TOKEN;
    }
    public String getGmeId() {
        return GME_APPID;
    }
    public int getTRTCId() {
        return TRTC_APPID;
    }
    public String getPushServer() {
        return PUSH_SERVER;
    }

    public int getRoleid() {
        return ROLEID;
    }
    public String getUserName() {
        return USERNAME;
    }

    public boolean LoadCurUserInfo(){
        USERID =mStorage.loadIntData(mFieldPref+"USERID");
        USERNAME=mStorage.loadStringData(mFieldPref+"USERNAME");
        WORKNO =mStorage.loadStringData(mFieldPref+"WORKNO");
        TOKEN = mStorage.loadStringData(mFieldPref+"TOKEN");
        GME_APPID= mStorage.loadStringData(mFieldPref+"GME_APPID");
        TRTC_APPID= mStorage.loadIntData(mFieldPref+"TRTC_APPID");
        PUSH_SERVER=mStorage.loadStringData(mFieldPref+"PUSH_SERVER");
        ROLEID=mStorage.loadIntData(mFieldPref+"ROLEID");
        FIRSTSTART = mStorage.loadDefaultBooleanData(mFieldPref+"FIRSTSTART",true);
        // True only when the user id is non-zero and the name, work number and token are all
        // non-empty.
        return (USERID ==0|USERNAME.equals("")|WORKNO.equals("")|TOKEN.equals(""))?false:true;
    }
    public void SetCurUserInfo(int userid, String username, String workno, String token, String appid, String pushserver,int roleid){
        this.USERID =userid;
        this.USERNAME=username;
        this.WORKNO =workno;
        this.TOKEN = token;
        try {
            // An appid of "1400" is stored as 1400; an empty or non-numeric string becomes 0.
            this.TRTC_APPID =Integer.parseInt(appid);
        }catch(Exception e){
            this.TRTC_APPID=0;
        }
        this.PUSH_SERVER=pushserver;
        this.ROLEID=roleid;
        SaveCurUserInfo();
    }
    void SaveCurUserInfo(){
        mStorage.saveData(mFieldPref+"USERID", USERID);
        mStorage.saveData(mFieldPref+"USERNAME", USERNAME);
        mStorage.saveData(mFieldPref+"WORKNO", WORKNO);
        mStorage.saveData(mFieldPref+"TOKEN",TOKEN);
        mStorage.saveData(mFieldPref+"TRTC_APPID", TRTC_APPID);
        mStorage.saveData(mFieldPref+"GME_APPID", GME_APPID);
        mStorage.saveData(mFieldPref+"PUSH_SERVER", PUSH_SERVER);
        mStorage.saveData(mFieldPref+"ROLEID", ROLEID);
    }
    public void ClearCurUserInfo(){
        // Saves zero and empty values, so a later LoadCurUserInfo returns false.
        SetCurUserInfo(0, "", "", "", "", "",0);
    }

    public String GetServer(){
        return SERVER_INUSE;
    }

    public void SetServer(String server){
        SERVER_INUSE=server;
        SaveServer();
    }

    /**
     * Exact string comparison, so a saved URL that differs only by a trailing slash does not count
     * as production.
     */
    public boolean isProductionServer() {return SERVER_INUSE.equals(SERVER_PRODUCT);}

    void SaveServer(){
        // The key "SERVER_TEST" holds whichever server is in use, including production.
        mStorage.saveData(mFieldPref+"SERVER_TEST", SERVER_INUSE);
    }
    public void LoadServer(){
        SERVER_INUSE= mStorage.loadDefaultStringData(mFieldPref+"SERVER_TEST",SERVER_DEFAULT);
    }
    public boolean getFirstStart(){return FIRSTSTART;}
    /**
     * The argument is stored as given and saved immediately under the FIRSTSTART key.
     */
    public void setFirstStart(boolean alreadystart){
        FIRSTSTART=alreadystart;
        mStorage.saveData(mFieldPref+"FIRSTSTART",alreadystart);
    }
}
