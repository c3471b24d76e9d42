package com.inuker.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;

/**
 * Holds the app's one BluetoothClient, created on first use with the application's context.
 */
public class ClientManager {
    private static BluetoothClient mClient;

    public static BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(MyApplication.getInstance());
        }
        return mClient;
    }
}
