/*
 * Android service that posts a ClockEvent carrying System.currentTimeMillis() on the default
 * EventBus once per second, starting one second after creation. The posts run on the Timer's own
 * background thread, and onDestroy cancels the timer so that posting stops.
 */
package com.hc.realtimevedio.io;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hc.realtimevedio.eventbus.ClockEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 全局时钟
 */
public class ClockService extends Service {
    Context mContext;
    Timer mTimer;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mTimer = new Timer();
        mTimer.schedule(mTask, 1000, 1000);
    }

    @Override
    public void onDestroy() {
        mTimer.cancel();
        super.onDestroy();
    }

    /**
     * As a field initializer, this is assigned before onCreate runs, which onCreate needs because
     * it schedules mTask.
     */
    TimerTask mTask = new TimerTask() {
        @Override
        public void run() {
            EventBus.getDefault().post(new ClockEvent(System.currentTimeMillis()));
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
