/*
 * Event whose mType holds one of the TYPE_ codes. Each constructor fixes which other fields are
 * meaningful, and progress is the only field that can change after construction.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 检测升级，版本信息，下载，安装
 *
* */
public class UpdateEvent extends MessageEvent {
    public static final int TYPE_STARTCHECK = 1;
    public static final int TYPE_GETNEWVER = 2;
    public static final int TYPE_STARTDOWNLOAD = 3;
    public static final int TYPE_PROGRESS = 4;
    public static final int TYPE_ENDDOWNLOAD = 5;
    public static final int TYPE_INSTALL = 6;
    public static final int TYPE_FAIL= 7;
    public final int mType;
    public final String mNewVer;
    public final String mUrl;
    public int progress=0;
    public final boolean mHide;
    public UpdateEvent(int type){
        super();
        mType = type;
        mNewVer = "";
        mUrl = "";
        mHide =false;
    }
    /**
     * UpdateService's download loop uses this constructor with TYPE_PROGRESS and the integer
     * percent reached so far.
     */
    public UpdateEvent(int type,int prog){
        super();
        mType = type;
        mNewVer = "";
        mUrl = "";
        mHide =false;
        progress = prog;
    }
    /**
     * Always produces TYPE_GETNEWVER, and hide is stored as given in mHide.
     */
    public UpdateEvent(String newver,String url,boolean hide){
        super();
        mType = TYPE_GETNEWVER;
        mNewVer = newver;
        mUrl=url;
        mHide = hide;
    }
}
