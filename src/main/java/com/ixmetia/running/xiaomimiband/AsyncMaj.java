/*
 * Every two seconds, calls SmartBandManager.resetSpeed if no data has arrived within
 * seuilVitesseNulle of lastDonneeTimestamp. The loop holds the task's monitor except inside wait,
 * so mynotify and setStopWork can only enter while it pauses, and they wake it early. On exit it
 * clears StepsService.asyncMaj.
 */
package com.ixmetia.running.xiaomimiband;

import android.os.AsyncTask;
import android.util.Log;

public class AsyncMaj extends AsyncTask<Void, Void, Void> {
    public boolean inWait;
    public boolean stopWork;

    @Override
    protected void onPreExecute() {
        // Runs when execute is called, so it overwrites any stop request made before that.
        this.inWait = false;
        this.stopWork = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (this) {
            // The stop flag is checked between pauses; inWait lets setStopWork and mynotify end a
            // pause early.
            while (!this.stopWork) {
                if (SmartBandManager.printDebug) {
                    Log.d("Async Arcade", "Dans Async Task");
                }
                this.inWait = true;
                // Example: with a 3000 ms threshold and data last seen 5000 ms ago, speed resets,
                // and it resets again on each pass until newer data arrives.
                if (System.currentTimeMillis() - SmartBandManager.lastDonneeTimestamp > SmartBandManager.seuilVitesseNulle) {
                    SmartBandManager.resetSpeed();
                    try {
                        wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        wait(2000);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
            Log.d("Arcade F BLE Manager", "Async Task stopped");
            StepsService.asyncMaj = null;
            return null;
        }
    }

    public void mynotify() {
        synchronized (this) {
            if (this.inWait) {
                notify();
                this.inWait = false;
            }
        }
    }

    public void setStopWork() {
        synchronized (this) {
            // Set before notify so that the woken loop exits at its while check.
            this.stopWork = true;
            if (this.inWait) {
                notify();
                this.inWait = false;
            }
        }
    }
}
