/*
 * Event with no payload; subscribers react to its class alone.
 */
package com.hc.realtimevedio.eventbus;

public class LogoutEvent extends MessageEvent {
    public LogoutEvent()
    {
        super();
    }
}
