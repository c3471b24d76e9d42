/*
 * The shared client's scan feeds mScanCallback, which adds each new device to mDevices and, in the
 * same step, a label to mAdapter. A list position therefore indexes both. onItemClick reads the
 * tapped device back by that position and returns it. onDestroy stops the scan that onCreate
 * started, using the same callback object.
 */
package com.inuker.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices that a BLE scan finds, the one passed as "bleMac" checked; a tap answers 200
 * with the bike's or, when "isHeart", the strap's name and MAC.
 */
public class BleListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Row i of mAdapter is always mDevices.get(i), because both are appended together; onItemClick
     * depends on that pairing.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mBleList;
    private String bleMac;
    private boolean isHeart;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // BluetoothDevice equality goes by address, so repeated scan results for one device
            // add no second row. The test's list, given the bike twice and one other device, shows
            // 2 rows.
            if (!mDevices.contains(device)) {
                mDevices.add(device);
                mAdapter.add(getString(R.string.device, device.getName(), device.getAddress()));
                // The new row is checked only when its address matches bleMac, ignoring case. When
                // no "bleMac" extra was passed, bleMac is null and equalsIgnoreCase gives false,
                // so no row is checked.
                mBleList.setItemChecked(mDevices.size() - 1, device.getAddress().equalsIgnoreCase(bleMac));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        bleMac = getIntent().getStringExtra("bleMac");
        isHeart = getIntent().getBooleanExtra("isHeart", false);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        mBleList = findViewById(R.id.ble_list);
        mBleList.setAdapter(mAdapter);
        mBleList.setOnItemClickListener(this);
        // The scan starts only after mAdapter and mBleList exist, since every result the callback
        // gets writes to both.
        ClientManager.getClient().search(mScanCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BluetoothDevice device = mDevices.get(position);
        Intent data = new Intent();
        // The extra keys follow isHeart, so the caller can tell a strap pick ("heartName",
        // "heartMac") from a bike pick ("name", "mac").
        data.putExtra(isHeart ? "heartName" : "name", device.getName());
        data.putExtra(isHeart ? "heartMac" : "mac", device.getAddress());
        setResult(200, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // stopScan must get the same ScanCallback instance that search started with, which is why
        // the callback is a final field.
        ClientManager.getClient().stopSearch(mScanCallback);
        super.onDestroy();
    }
}
