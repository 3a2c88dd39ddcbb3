/*
 * Event with no payload; subscribers react to its class alone.
 */
package com.hc.realtimevedio.eventbus;

public class SnapEvent extends MessageEvent {
    public SnapEvent()
    {
        super();
    }
}
