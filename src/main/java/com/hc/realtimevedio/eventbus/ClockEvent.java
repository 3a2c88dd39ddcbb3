/*
 * Event carrying a millisecond timestamp, which ClockService posts once per second.
 */
package com.hc.realtimevedio.eventbus;

public class ClockEvent extends MessageEvent{
    long mTime;
    public ClockEvent(long time){
        mTime = time;
    }
    public long  getTime(){
        return  mTime;
    }
}
