/*
 * Delivers the connector's status to its listener on the handler thread, reading that status when
 * it runs.
 */
package com.lanvovex.oximeter.b;

class StatusNotifier implements Runnable {

    final OximeterConnector manager;

    StatusNotifier(OximeterConnector manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.statusListener.onStatusChanged(manager.status);
    }
}
