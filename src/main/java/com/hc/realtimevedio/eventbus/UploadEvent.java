/*
 * Declares a MessageEvent subtype whose only constructor just calls the parent's no-argument
 * constructor.
 */
package com.hc.realtimevedio.eventbus;

public class UploadEvent extends MessageEvent{
    public UploadEvent()
    {
        super();
    }
}
