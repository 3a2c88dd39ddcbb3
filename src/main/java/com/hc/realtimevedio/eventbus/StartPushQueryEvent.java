/*
 * Event with no payload; subscribers react to its class alone.
 */
package com.hc.realtimevedio.eventbus;

/**
 * 开始推流查询
 * */
public class StartPushQueryEvent extends MessageEvent {
    public StartPushQueryEvent()
    {
        super();
    }
}
