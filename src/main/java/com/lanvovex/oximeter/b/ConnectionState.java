/*
 * States of the scan-and-connect cycle that the connector reports to its status listener.
 */
package com.lanvovex.oximeter.b;

/**
 * Bluetooth Gat connection state
 */
public enum ConnectionState {
    NotStart,
    Scanning,
    ScanningTimeOut,
    Disconnected,
    Connecting,
    ConnectError,
    Connected
}
