/*
 * Immutable holder of two millisecond durations, a scan period and a wait time, both set at
 * construction.
 */
package com.estimote.sdk.service.internal;

public final class ScanPeriodData {

    public final long scanPeriodMillis;
    public final long waitTimeMillis;

    public ScanPeriodData(long scanPeriodMillis, long waitTimeMillis) {
        this.scanPeriodMillis = scanPeriodMillis;
        this.waitTimeMillis = waitTimeMillis;
    }
}
