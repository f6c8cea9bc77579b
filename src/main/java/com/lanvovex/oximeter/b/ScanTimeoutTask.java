/*
 * Runs 10 s after a scan starts; if the status is still Scanning, it reports ScanningTimeOut and
 * stops the scan.
 */
package com.lanvovex.oximeter.b;

class ScanTimeoutTask implements Runnable {

    final OximeterConnector manager;

    ScanTimeoutTask(OximeterConnector connector) {
        this.manager = connector;
    }

    @Override
    public void run() {
        if (this.manager.status == ConnectionState.Scanning) {
            this.manager.updateStatus(ConnectionState.ScanningTimeOut);
            this.manager.bluetoothAdapter.stopLeScan(manager.scanCallback);
        }
    }
}
