/*
 * Tests Bluetooth printer setup, receipt printing and auto-print using Robolectric's Bluetooth
 * shadows. bondAPrinter logs in and makes one named device the adapter's only bonded device. Paper
 * opens that device's RFCOMM socket and reads in the background whatever the app writes to it,
 * decoded as GBK. The app starts BluetoothPrintService, and runService replays each started intent
 * into one service controller kept for the whole test, so state left by one print reaches the
 * next. The chosen printer lives in the blueInfo preferences: name, temString for the address, and
 * flag for auto-print.
 */
package com.dalrolin.sj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.gh.print.BluetoothPrintService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E11 printer setup, O8 receipt printing and the auto-print of S6. Robolectric's Bluetooth stands in for the printer: a
 * bonded device whose RFCOMM socket's written bytes the test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends ServerTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothDevice printer;

    @Before
    public void bondAPrinter() {
        logIn();
        // The adapter is enabled and this device is its single bonded device, so the printer
        // search lists exactly one device.
        printer = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(printer).setName("GP-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
    }

    private static SharedPreferences blueInfo() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
    }

    /** Collects what the app writes to the printer's socket (a fresh connection, as a real printer takes). */
    static class Paper extends Thread {
        private final InputStream in;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Paper(BluetoothDevice printer) throws IOException {
            // reset clears sockets opened earlier, so the socket created next is new and its sink
            // starts empty. The app's connection to the same device is expected to write into it.
            ShadowBluetoothDevice.reset();
            BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(BluetoothPrintService.SPP_UUID);
            in = shadowOf(socket).getOutputStreamSink();
            // The thread is a daemon, so a read still blocked when the test ends does not keep the
            // JVM alive.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[256];
            try {
                // Reads until the stream ends or fails. Each chunk is appended under the same lock
                // that text() takes.
                for (int n; (n = in.read(b)) > 0; ) {
                    synchronized (bytes) {
                        bytes.write(b, 0, n);
                    }
                }
            } catch (IOException e) {
                // the printer was switched off
            }
        }

        String text() throws Exception {
            // The 200 ms pause gives the reader thread time to copy what the service wrote before
            // the bytes are decoded.
            Thread.sleep(200);
            synchronized (bytes) {
                return new String(bytes.toByteArray(), "GBK");
            }
        }
    }

    /** Robolectric's Bluetooth device, noting the address of each printer a connection is opened to. */
    @Implements(BluetoothDevice.class)
    public static class NotedPrinter extends ShadowBluetoothDevice {
        /**
         * The list is static so it is shared across shadow instances, and the test clears it
         * before the print it checks.
         */
        static final List<String> opened = new ArrayList<>();
        @RealObject
        private BluetoothDevice device;

        @Override
        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The address is recorded before delegating, so every connection attempt counts, even
            // one whose socket later fails.
            opened.add(device.getAddress());
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** The print service, created by the first start and kept running as the system keeps it. */
    private ServiceController<BluetoothPrintService> service;

    /** Runs the print service with the intent the app started. */
    void runService(Intent started) throws Exception {
        assertNotNull(started);
        assertEquals(BluetoothPrintService.class.getName(), started.getComponent().getClassName());
        // The service is created only on the first start. Later intents reach the same instance
        // through startCommand, as repeat starts do on a device.
        if (service == null) {
            service = Robolectric.buildService(BluetoothPrintService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
        waitForReplies();
    }

    @Test
    @Config(shadows = NotedPrinter.class)
    public void connectsTheBondedPrinterTestPrintsSwitchesAutoPrintAndForgetsIt() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        waitForReplies();
        index.findViewById(R.id.llay_store_operation).performClick();
        waitForReplies();
        shadowOf(index).clearNextStartedActivities();   // what the shell opened by itself (permission request)
        tap(index.findViewById(R.id.llay_printer));
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(BluetoothsetActivity.class.getName(), opened.getComponent().getClassName());
        BluetoothsetActivity set = Robolectric.buildActivity(BluetoothsetActivity.class, opened).setup().get();
        assertEquals("未连接", text(set, R.id.printname));
        set.findViewById(R.id.blue_connection).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(FindBluetoothPrintActivity.class.getName(), next.getComponent().getClassName());

        FindBluetoothPrintActivity find = Robolectric.buildActivity(FindBluetoothPrintActivity.class, next).setup().get();
        assertEquals("发现1台蓝牙设备", text(find, R.id.bluecount));
        assertEquals(1, find.reloadPairedDevices());   // the bonded printers read again, each once
        ListView list = find.findViewById(R.id.bluelist);
        shadowOf(list).populateItems();
        // Each row shows the device name and address joined by #.
        assertEquals("GP-58#" + ADDRESS, text(list.getChildAt(0), R.id.tv_name));
        // Tapping the row's tv_search view stores the device name and address in blueInfo and
        // opens the test-print screen.
        tap(list.getChildAt(0).findViewById(R.id.tv_search));
        waitForReplies();
        assertEquals("GP-58", blueInfo().getString("name", ""));
        assertEquals(ADDRESS, blueInfo().getString("temString", ""));
        next = shadowOf(find).getNextStartedActivity();
        assertEquals(BluetoothtextActivity.class.getName(), next.getComponent().getClassName());

        BluetoothtextActivity text = Robolectric.buildActivity(BluetoothtextActivity.class, next).setup().get();
        assertEquals("GP-58", text(text, R.id.name));
        // switch_btn turns auto-print on, stored as flag 1.
        text.findViewById(R.id.switch_btn).performClick();
        assertEquals("1", blueInfo().getString("flag", ""));

        // Paper is created before the test print so its socket is new when the service connects.
        // The written bytes must contain the test-print text.
        Paper paper = new Paper(printer);
        text.findViewById(R.id.newblue).performClick();
        runService(shadowOf(text).getNextStartedService());
        assertTrue(paper.text(), paper.text().contains("打印测试"));

        // a second printer chosen: the running service prints on it
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(second).setName("GP-80");
        // A HashSet gives no fixed order, so the second device's row is found by its name below.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer, second)));
        set.findViewById(R.id.blue_connection).performClick();
        find = Robolectric.buildActivity(FindBluetoothPrintActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        list = find.findViewById(R.id.bluelist);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        if (!text(row, R.id.tv_name).startsWith("GP-80")) {
            row = list.getChildAt(1);
        }
        ShadowBluetoothDevice.reset();   // a fresh connection to take
        tap(row.findViewById(R.id.tv_search));
        waitForReplies();
        assertEquals("66:77:88:99:AA:BB", blueInfo().getString("temString", ""));
        text = Robolectric.buildActivity(BluetoothtextActivity.class, shadowOf(find).getNextStartedActivity()).setup().get();
        paper = new Paper(second);
        NotedPrinter.opened.clear();
        text.findViewById(R.id.newblue).performClick();
        runService(shadowOf(text).getNextStartedService());
        // The service opens a connection only to the second device's address, and only once, so
        // the running service uses the newly chosen printer rather than the earlier one.
        assertEquals(Collections.singletonList("66:77:88:99:AA:BB"), NotedPrinter.opened);
        assertTrue(paper.text(), paper.text().contains("打印测试"));

        text.findViewById(R.id.closebluetooth).performClick();
        // closebluetooth sets name and address to empty strings. The default of x tells a cleared
        // value apart from a missing key.
        assertEquals("", blueInfo().getString("name", "x"));
        assertEquals("", blueInfo().getString("temString", "x"));
        assertTrue(text.isFinishing());
    }

    /** An order of the shop in the orders area's data (orders-seed.json). */
    static final String DNO = "20261210112";

    /** What the receipt must hold: the order's day number, each goods name and the total. */
    static void assertReceiptOf(String receipt) {
        assertReceiptOf(DNO, receipt);
    }

    static void assertReceiptOf(String dno, String receipt) {
        // Looks up the order in the server's orders table by dno. The receipt must contain # plus
        // its daycode, every goods name in orderdetail, the total followed by 元, and the buyer
        // address.
        JsonObject order = server.find("orders", "dno", dno);
        assertTrue(receipt, receipt.contains("#" + order.get("daycode").getAsString()));
        for (com.google.gson.JsonElement g : order.getAsJsonArray("orderdetail")) {
            assertTrue(receipt, receipt.contains(g.getAsJsonObject().get("goodsname").getAsString()));
        }
        assertTrue(receipt, receipt.contains(order.get("allcost").getAsString() + "元"));
        assertTrue(receipt, receipt.contains(order.get("buyeraddress").getAsString()));
    }

    @Test
    public void printsTheOrderReceiptOnTheChosenPrinter() throws Exception {
        // The printer is chosen in the preferences directly, skipping the setup screens.
        blueInfo().edit().putString("name", "GP-58").putString("temString", ADDRESS).commit();
        Paper paper = new Paper(printer);
        // the detail of a completed order, as the order list opens it, and its print button
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderInformationActivity.class)
                .putExtra("orderId", "112").putExtra("dno", DNO);
        OrderInformationActivity detail = Robolectric.buildActivity(OrderInformationActivity.class, intent).setup().get();
        waitForReplies();
        tap(detail.findViewById(R.id.tv_print));
        // The print button only records a service start, and runService delivers that intent.
        runService(shadowOf(detail).getNextStartedService());
        String receipt = paper.text();
        assertReceiptOf(receipt);
        assertTrue(receipt, receipt.contains("好味小厨"));
    }

    @Test
    public void printsNothingWithoutAChosenPrinter() throws Exception {
        Paper paper = new Paper(printer);
        runService(new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", DNO));
        // Without a saved printer, the service shows a toast and writes nothing to the socket.
        assertEquals("未链接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals("", paper.text());
        // once a printer is chosen, the next receipt is of the order asked for, not the refused one
        blueInfo().edit().putString("name", "GP-58").putString("temString", ADDRESS).commit();
        runService(new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", "20261216101"));
        String receipt = paper.text();
        // The receipt printed next must match the dno of this intent.
        assertReceiptOf("20261216101", receipt);
        assertTrue(receipt, !receipt.contains("人民路22号"));
        // a print whose connection fails is not carried over to the next one either
        ShadowBluetoothDevice.reset();
        // Opening and closing a socket after reset leaves the device's socket closed, so the
        // service's next connection fails and shows the failure toast.
        printer.createRfcommSocketToServiceRecord(BluetoothPrintService.SPP_UUID).close();   // the printer is off
        runService(new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", DNO));
        assertEquals("打印设备链接失败", ShadowToast.getTextOfLatestToast());
        // A new Paper resets the device again, so the next print gets a working socket and must
        // carry order 20261216103.
        paper = new Paper(printer);
        runService(new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", "20261216103"));
        receipt = paper.text();
        assertReceiptOf("20261216103", receipt);
        assertTrue(receipt, !receipt.contains("人民路22号"));
    }

    /** A new-order notice as the notice channel broadcasts it to GhReceiverDo. */
    private static void noticeOfNewOrder() {
        Context app = RuntimeEnvironment.getApplication();
        // The broadcast sends the ghtskey string resource as userid and a JSON message whose
        // task_extra names the order as dno| followed by DNO.
        app.sendBroadcast(new Intent("com.gh.ts.getmessage").putExtra("userid", app.getString(R.string.ghtskey))
                .putExtra("message", "{\"title\":\"新订单\",\"content\":\"下单提醒：您有新的订单\",\"task_extra\":\"dno|" + DNO + "\"}"));
        // Idling the main looper runs the receiver for the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printsANewOrderByItselfOnlyWhenAutoPrintIsOn() throws Exception {
        blueInfo().edit().putString("name", "GP-58").putString("temString", ADDRESS).putString("flag", "0").commit();
        noticeOfNewOrder();
        // With flag 0, every service the notice started is drained, and none may be the print
        // service.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertNotEquals(BluetoothPrintService.class.getName(), i.getComponent().getClassName());
        }

        blueInfo().edit().putString("flag", "1").commit();
        Paper paper = new Paper(printer);
        noticeOfNewOrder();
        // With flag 1, the same notice starts the print service, and the receipt is of the order
        // DNO.
        runService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertReceiptOf(paper.text());
    }
}
