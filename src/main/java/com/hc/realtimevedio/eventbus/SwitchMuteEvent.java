/*
 * Event carrying one public boolean, mMuteMic, copied from the constructor argument.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 切换麦克风静音
 * */
public class SwitchMuteEvent extends MessageEvent {
    public boolean mMuteMic = false;
    public SwitchMuteEvent(boolean mute){
        super();
        mMuteMic = mute;
    }
}
