/*
 * Mutable event bundling a task number, a photo type, an operation type and an asset type. The
 * public int constants give named codes, but the constructor accepts any int without checking it.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 拍照事件
 * */
public class TakePhotoEvent  extends MessageEvent {
    public static final int OPERA_CAMERA = 1;
    public static final int OPERA_PICK= 2;
    public static final int PHOTO_ASSET = 7;
    public String mTaskNo;
    public int mPhotoType;
    public int mOperaType;
    public String mAssetType;
    public TakePhotoEvent(String taskno,int phototype,int operatype,String assetype){
        super();
        mTaskNo = taskno;
        mPhotoType = phototype;
        mOperaType = operatype;
        mAssetType = assetype;
    }
}
