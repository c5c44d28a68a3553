package com.tencent.beacon.event.open;

/**
 * Plain stand-in of the beacon reporting SDK: it has no device id to give, so the id is empty.
 */
public class BeaconReport {
    private static final BeaconReport instance = new BeaconReport();

    public static BeaconReport getInstance() {
        return instance;
    }

    public Qimei getQimei(String appKey) {
        return new Qimei();
    }

    /** The device id object that getQimei returns. */
    public static class Qimei {
        public String getQimei16() {
            return "";
        }
    }
}
