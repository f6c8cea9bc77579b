/*
 * Receives connector state changes, called on the connector's handler thread.
 */
package com.lanvovex.oximeter.b;

public interface StatusListener {
    void onStatusChanged(ConnectionState state);

}
