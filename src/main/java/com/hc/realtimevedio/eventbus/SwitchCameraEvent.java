/*
 * Event with no payload; subscribers react to its class alone.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 切换摄像头
 * */
public class SwitchCameraEvent extends MessageEvent {
    public SwitchCameraEvent()
    {
        super();
    }
}
