/*
 * Event with no payload; subscribers react to its class alone.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 停止推流查询
 * */
public class StopPushQueryEvent extends MessageEvent {
    public StopPushQueryEvent()
    {
        super();
    }
}
