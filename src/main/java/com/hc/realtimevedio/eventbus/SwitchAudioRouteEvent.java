/*
 * Event carrying one public boolean, mIsSpeaker, copied from the constructor argument.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 切换播放输出
 * */
public class SwitchAudioRouteEvent extends MessageEvent {
    public boolean mIsSpeaker = false;
    public SwitchAudioRouteEvent(boolean isspeaker)
    {
        super();
        mIsSpeaker = isspeaker;
    }
}
