/*
 * Each test builds BikeDataActivity through setup and drives it through its buttons and
 * Robolectric's Bluetooth shadows. pick gives the activity the result a list screen would return.
 * linkUp brings a MAC's latest GATT link up with a chosen service. notify hands bytes to a link's
 * callback. Each helper idles the main looper so that work the client posts runs before the
 * asserts.
 */
package com.inuker.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the dashboard does; Robolectric's Bluetooth shadows play the bike and the strap. */
@RunWith(RobolectricTestRunner.class)
public class BikeDataActivityTest {
    private static final String BIKE = "AA:BB:CC:DD:EE:01";
    private static final String STRAP = "AA:BB:CC:DD:EE:02";
    /**
     * Eleven ";"-separated fields in READINGS order. The test expects them shown as listed in
     * bikeNotificationFillsTheReadings: "125" as 12.5, "1" as On, and the MAC with colons.
     */
    private static final String FULL = "80;150;60;5;75;140;58;125;3;1;AABBCCDDEEFF";
    private static final int[] READINGS = {R.id.heart_value, R.id.watts_value, R.id.rpm_value, R.id.resistance_value,
            R.id.heart_avg_value, R.id.watts_avg_value, R.id.rpm_avg_value, R.id.kcal_value, R.id.trip_value,
            R.id.vibrate_value, R.id.heart_mac};
    private final Intent strapPick = new Intent().putExtra("heartName", "HR").putExtra("heartMac", STRAP);
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<BikeDataActivity> controller;
    private BikeDataActivity activity;

    @Before
    public void setUp() {
        // Clears ClientManager's cached client so that each test gets a fresh BluetoothClient,
        // with no links or listeners left from the previous test.
        ReflectionHelpers.setStaticField(ClientManager.class, "mClient", null);
        shadowOf(adapter).setEnabled(true);
        // Granting the activity's own perms up front keeps setup from asking for them.
        // startAsksForPermissionsOnlyWhenNotGranted denies them to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new BikeDataActivity().perms);
        controller = Robolectric.buildActivity(BikeDataActivity.class).setup();
        activity = controller.get();
    }

    private BluetoothGattService service(String uuid, String... characters) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), 0);
        for (String character : characters) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(character),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
            // The client's notify writes the enable value to this standard client-configuration
            // descriptor (0x2902) and reports failure if it is absent.
            ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(ch);
        }
        return service;
    }

    private BluetoothGattService bikeService() {
        return service(AppConstants.SERVICE_UUID, AppConstants.CHARACTER_UUID, AppConstants.SEND_UUID);
    }

    private List<BluetoothGatt> gatts(String mac) {
        return shadowOf(adapter.getRemoteDevice(mac)).getBluetoothGatts();
    }

    /** The device's latest link comes up with the given service. */
    private BluetoothGatt linkUp(String mac, BluetoothGattService service) {
        // The last GATT is used because every reconnect opens another one; after a drop the newest
        // is the live link.
        BluetoothGatt gatt = gatts(mac).get(gatts(mac).size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
            // Each characteristic is allowed to notify so that turning on its notifications
            // succeeds on the shadow GATT.
            shadowOf(gatt).allowCharacteristicNotification(ch);
        }
        // The connection callback only posts work to the main looper; idle runs that work,
        // including service discovery and what the activity does on success.
        shadowOf(gatt).notifyConnection(mac);
        shadowOf(activity.getMainLooper()).idle();
        return gatt;
    }

    private BluetoothGatt connectBike(BluetoothGattService service) {
        pick(R.id.ble_btn, new Intent().putExtra("name", "Bike").putExtra("mac", BIKE));
        return linkUp(BIKE, service);
    }

    private void pick(int button, Intent data) {
        activity.findViewById(button).performClick();
        // Answers the list intent the button just started with result 200 and the given extras, as
        // BleListActivity does on a tap.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 200, data);
    }

    private void notify(BluetoothGatt gatt, String service, String character, byte[] value) {
        BluetoothGattCharacteristic ch = gatt.getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(character));
        // Calls the link's own callback directly, as a device sending a notification would, then
        // idles so the client's posted delivery reaches the activity.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch, value);
        shadowOf(activity.getMainLooper()).idle();
    }

    private void notifyBike(BluetoothGatt gatt, String payload) {
        notify(gatt, AppConstants.SERVICE_UUID, AppConstants.CHARACTER_UUID, payload.getBytes());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> readings() {
        String[] texts = new String[READINGS.length];
        for (int i = 0; i < READINGS.length; i++) {
            texts[i] = text(READINGS[i]);
        }
        return Arrays.asList(texts);
    }

    private void assertToast(int string) {
        assertEquals(activity.getString(string), ShadowToast.getTextOfLatestToast());
    }

    /**
     * devices holds name and MAC pairs. Each pair becomes a scan result that the shadow scanner
     * reports once BleListActivity starts its search.
     */
    private ListView list(Intent intent, String... devices) {
        for (int i = 0; i < devices.length; i += 2) {
            BluetoothDevice device = adapter.getRemoteDevice(devices[i + 1]);
            shadowOf(device).setName(devices[i]);
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        }
        return Robolectric.buildActivity(BleListActivity.class, intent).setup().get().findViewById(R.id.ble_list);
    }

    @Test
    public void startAsksForPermissionsOnlyWhenNotGranted() {
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getApplication()).denyPermissions(activity.perms);
        BikeDataActivity asking = Robolectric.buildActivity(BikeDataActivity.class).setup().get();
        // With the permissions denied, a new activity requests exactly its perms array.
        assertArrayEquals(asking.perms, shadowOf(asking).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void bikePickedInTheListShowsOnTheDashboard() {
        activity.findViewById(R.id.ble_btn).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 100 marks the bike list; the strap list uses 110 (see
        // strapListOpensOnlyOnceABikeIsChosen).
        assertEquals(100, started.requestCode);
        // The bike is listed twice under one MAC, so only 2 rows appear: Other at index 0 and Bike
        // at index 1.
        ListView list = list(started.intent, "Other", "AA:BB:CC:DD:EE:03", "Bike", BIKE, "Bike", BIKE);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        BleListActivity screen = (BleListActivity) list.getContext();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("Bike", text(R.id.ble_name));
        assertEquals(BIKE, text(R.id.ble_mac));

        activity.findViewById(R.id.ble_btn).performClick();
        // Reopening the list after the bike is chosen is expected to check the bike's row, index 1
        // here.
        assertEquals(1, list(shadowOf(activity).getNextStartedActivityForResult().intent).getCheckedItemPosition());
    }

    @Test
    public void bikeListNeedsBluetoothAndLocation() {
        // With Bluetooth off, the click only toasts ptob. With location off, it only toasts pop.
        // Neither case starts a list.
        shadowOf(adapter).setEnabled(false);
        activity.findViewById(R.id.ble_btn).performClick();
        assertToast(R.string.ptob);
        shadowOf(adapter).setEnabled(true);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.findViewById(R.id.ble_btn).performClick();
        assertToast(R.string.pop);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void bikeConnectTurnsOnItsNotifications() {
        BluetoothGatt first = connectBike(bikeService());
        assertToast(R.string.success);
        // Picking a second MAC is expected to close the first link and open exactly one link to
        // the new MAC.
        pick(R.id.ble_btn, new Intent().putExtra("mac", STRAP));
        assertTrue(shadowOf(first).isClosed());
        assertEquals(1, gatts(STRAP).size());
    }

    @Test
    public void bikeConnectFailures() {
        // A pick with no "mac" extra toasts cone and connects nowhere.
        pick(R.id.ble_btn, new Intent());
        assertToast(R.string.cone);
        pick(R.id.ble_btn, new Intent().putExtra("mac", STRAP));
        // The strap address never comes up, so 5 minutes of idling lets every connect timeout
        // fire. Under the client's rule of retrying while attempts ≤ connectRetry, 4 links mean
        // one try plus 3 retries.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(4, gatts(STRAP).size());
        // A device that offers only the heart-rate service lacks the bike's service, which gives
        // the sere toast.
        connectBike(service(AppConstants.HEART_SERVICE_UUID, AppConstants.HEART_CHARACTER_UUID));
        assertToast(R.string.sere);
    }

    @Test
    public void bikeNotificationFillsTheReadings() {
        BluetoothGatt gatt = connectBike(bikeService());
        notifyBike(gatt, FULL);
        assertEquals(Arrays.asList("80", "150", "60", "5", "75", "140", "58", "12.5", "3", "On", "AA:BB:CC:DD:EE:FF"), readings());
        // The rpm field (60) also reaches the dial's percent field.
        assertEquals(60, (int) ReflectionHelpers.getField(activity.findViewById(R.id.dashboardView), "percent"));
    }

    @Test
    public void shortOrGarbledPayloadChangesOnlyWhatCameBefore() {
        BluetoothGatt gatt = connectBike(bikeService());
        // A 10-field payload has no MAC field, so heart_mac keeps its placeholder; vibrate 0 shows
        // Off.
        notifyBike(gatt, "81;150;60;5;75;140;58;125;3;0");
        assertEquals("81", text(R.id.heart_value));
        assertEquals("XX:XX:XX:XX:XX:XX", text(R.id.heart_mac));
        // The sixth field is "x". The expected readings show only watts and the heart average
        // taking new values; the unparsable field and every field after it keep their earlier
        // values.
        notifyBike(gatt, "82;151;61;5;76;x;58;125;3;1");
        assertEquals(Arrays.asList("81", "151", "60", "5", "76", "140", "58", "12.5", "3", "Off", "XX:XX:XX:XX:XX:XX"), readings());
    }

    @Test
    public void bikeDropResetsReadingsAndReconnects() {
        BluetoothGatt gatt = connectBike(bikeService());
        notifyBike(gatt, FULL);
        // A drop of a link that was up is expected to toast bldis, reset every reading to its
        // default and open a second link to reconnect.
        shadowOf(gatt).notifyDisconnection(BIKE);
        shadowOf(activity.getMainLooper()).idle();
        assertToast(R.string.bldis);
        assertEquals(Arrays.asList("0", "0", "0", "0", "0", "0", "0", "0", "0", "Off", "XX:XX:XX:XX:XX:XX"), readings());
        assertEquals(2, gatts(BIKE).size());
    }

    @Test
    public void strapListOpensOnlyOnceABikeIsChosen() {
        // Before any bike is picked, tapping the heart reading opens no list.
        activity.findViewById(R.id.heart_value).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        pick(R.id.ble_btn, new Intent().putExtra("name", "Bike").putExtra("mac", BIKE));
        activity.findViewById(R.id.heart_value).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(110, started.requestCode);
        ListView list = list(started.intent, "HR", STRAP);
        list.performItemClick(null, 0, 0);
        Intent result = shadowOf((BleListActivity) list.getContext()).getResultIntent();
        assertEquals("HR", result.getStringExtra("heartName"));
        assertEquals(STRAP, result.getStringExtra("heartMac"));
    }

    @Test
    public void strapPickIsWrittenToTheBike() {
        BluetoothGatt gatt = connectBike(bikeService());
        pick(R.id.heart_value, strapPick);
        // The strap pick is written as "1;" followed by the strap's name and its MAC without
        // colons.
        assertEquals("1;HR;AABBCCDDEE02", new String(shadowOf(gatt).getLatestWrittenBytes()));
        assertToast(R.string.success_set);
        // Once the shadow GATT fails writes, the next pick is expected to toast failure_set and
        // close the link that the earlier pick opened to the strap.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        pick(R.id.heart_value, strapPick);
        assertToast(R.string.failure_set);
        assertTrue(shadowOf(gatts(STRAP).get(0)).isClosed());
    }

    @Test
    public void strapPickWithoutBikeProfileIsRefused() {
        // The bike is picked but its link never comes up, so there is no profile to write to and
        // the strap pick is refused with pctctf.
        pick(R.id.ble_btn, new Intent().putExtra("mac", BIKE));
        pick(R.id.heart_value, strapPick);
        assertToast(R.string.pctctf);
    }

    @Test
    public void strapHeartRateIsShownOverTheBikes() {
        BluetoothGatt bike = connectBike(bikeService());
        pick(R.id.heart_value, strapPick);
        BluetoothGatt strap = linkUp(STRAP, service(AppConstants.HEART_SERVICE_UUID, AppConstants.HEART_CHARACTER_UUID));
        // The bytes follow the standard heart-rate layout: flags 0 mean one unsigned byte follows,
        // so the value is 72. The later bike payload's 80 is then not shown.
        notify(strap, AppConstants.HEART_SERVICE_UUID, AppConstants.HEART_CHARACTER_UUID, new byte[]{0, 72});
        notifyBike(bike, FULL);
        assertEquals("72", text(R.id.heart_value));
        assertEquals(STRAP, text(R.id.heart_mac));
        // Destroying the activity is expected to close both links.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(bike).isClosed() && shadowOf(strap).isClosed());
    }

    @Test
    public void rpmPanelSlidesInAndOut() {
        View panel = activity.findViewById(R.id.rpm_layout);
        activity.findViewById(R.id.rpm_value).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.close_rpm).performClick();
        // The panel is still visible right after the close tap; only after a second of looper time
        // is it gone.
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertToast(R.string.exit);
        // Sleeping 2.1 s moves the clock past the two-second window, so the next back press again
        // counts as the first and only toasts.
        Thread.sleep(2100);
        ShadowToast.reset();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertToast(R.string.exit);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        // Keys other than back return false, so they are not consumed.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, back));
        controller.pause().stop().destroy();
    }
}
