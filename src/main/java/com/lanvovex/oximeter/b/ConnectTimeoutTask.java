/*
 * Runs when the connect timeout expires and turns a connection still in Connecting into
 * ConnectError, leaving any other state alone.
 */
package com.lanvovex.oximeter.b;

class ConnectTimeoutTask implements Runnable {
    final OximeterConnector manager;

    ConnectTimeoutTask(OximeterConnector manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.status == ConnectionState.Connecting) {
            manager.updateStatus(ConnectionState.ConnectError);
        }
    }
}
