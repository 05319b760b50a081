/*
 * Pairs a step count with a timestamp, both stored as given.
 */
package com.ixmetia.running.xiaomimiband;

public class Donnee {
    public long steps;
    public long timestamp;

    public Donnee(long pasActuels, long mTimestamp) {
        this.timestamp = mTimestamp;
        this.steps = pasActuels;
    }
}
