/*
 * Lazily created, unsynchronized singleton that holds one Activity reference. Each setActivity
 * call replaces that reference, and getTop returns it.
 */
package com.hc.realtimevedio.io;

import android.app.Activity;

public class ActvityManager {
    private static ActvityManager mInstance=null;
    Activity mTop;

    public static  ActvityManager getInstance(){
        if(mInstance==null){
            mInstance = new ActvityManager();
        }
        return  mInstance;
    }

    public ActvityManager(){

    }
    public void setActivity(Activity tp){
        mTop = tp;
    }
    public  Activity  getTop(){
        return  mTop;
    }
}
