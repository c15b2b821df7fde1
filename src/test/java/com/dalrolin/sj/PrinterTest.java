package com.dalrolin.sj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gh.print.BluetoothPrintService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E11 printer setup and O8 receipt printing. Robolectric's Bluetooth stands in for the printer: a
 * bonded device whose RFCOMM socket's written bytes the test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest extends ServerTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    private BluetoothDevice printer;

    @Before
    public void bondAPrinter() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("uid", "1").putString("pass", "123456").putString("shoptype", "0").commit();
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
            ShadowBluetoothDevice.reset();
            BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(BluetoothPrintService.SPP_UUID);
            in = shadowOf(socket).getOutputStreamSink();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[256];
            try {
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
            Thread.sleep(200);
            synchronized (bytes) {
                return new String(bytes.toByteArray(), "GBK");
            }
        }
    }

    /** A person's tap, a moment after the last one (myclass.Util ignores taps 500 ms apart). */
    static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /** Runs the print service with the intent the app started. */
    static void runService(Intent started) throws Exception {
        assertNotNull(started);
        assertEquals(BluetoothPrintService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BluetoothPrintService.class, started).create().startCommand(0, 1);
        waitForReplies();
    }

    @Test
    public void connectsTheBondedPrinterTestPrintsSwitchesAutoPrintAndForgetsIt() throws Exception {
        BluetoothsetActivity set = Robolectric.buildActivity(BluetoothsetActivity.class).setup().get();
        assertEquals("未连接", ((TextView) set.findViewById(R.id.printname)).getText().toString());
        set.findViewById(R.id.blue_connection).performClick();
        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(FindBluetoothPrintActivity.class.getName(), next.getComponent().getClassName());

        FindBluetoothPrintActivity find = Robolectric.buildActivity(FindBluetoothPrintActivity.class, next).setup().get();
        assertEquals("发现1台蓝牙设备", ((TextView) find.findViewById(R.id.bluecount)).getText().toString());
        ListView list = find.findViewById(R.id.bluelist);
        shadowOf(list).populateItems();
        assertEquals("GP-58#" + ADDRESS, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        tap(list.getChildAt(0).findViewById(R.id.tv_search));
        waitForReplies();
        assertEquals("GP-58", blueInfo().getString("name", ""));
        assertEquals(ADDRESS, blueInfo().getString("temString", ""));
        next = shadowOf(find).getNextStartedActivity();
        assertEquals(BluetoothtextActivity.class.getName(), next.getComponent().getClassName());

        BluetoothtextActivity text = Robolectric.buildActivity(BluetoothtextActivity.class, next).setup().get();
        assertEquals("GP-58", ((TextView) text.findViewById(R.id.name)).getText().toString());
        text.findViewById(R.id.switch_btn).performClick();
        assertEquals("1", blueInfo().getString("flag", ""));

        Paper paper = new Paper(printer);
        text.findViewById(R.id.newblue).performClick();
        runService(shadowOf(text).getNextStartedService());
        assertTrue(paper.text(), paper.text().contains("打印测试"));

        text.findViewById(R.id.closebluetooth).performClick();
        assertEquals("", blueInfo().getString("name", "x"));
        assertEquals("", blueInfo().getString("temString", "x"));
        assertTrue(text.isFinishing());
    }

    /** An order of the shop, as the orders area keeps it. */
    static JsonObject order() {
        return JsonParser.parseString("{\"dno\":\"20261217001\",\"daycode\":\"7\",\"addtime\":\"2026-12-17 11:02\","
                + "\"posttime\":\"11:40\",\"content\":\"少辣\",\"is_ziti\":\"0\",\"paytype\":\"1\",\"paystatus\":\"1\",\"shopcost\":\"30.00\",\"allcost\":\"36.00\","
                + "\"buyername\":\"王先生\",\"buyerphone\":\"13900000002\",\"buyeraddress\":\"人民路8号\","
                + "\"orderdetail\":[{\"goodsname\":\"宫保鸡丁\",\"goodscount\":\"2\",\"goodscost\":\"30.00\"}],"
                + "\"costdetail\":[{\"name\":\"配送费\",\"cost\":\"6.00\"}]}").getAsJsonObject();
    }

    @Test
    public void printsTheOrderReceiptOnTheChosenPrinter() throws Exception {
        server.table("orders").add(order());
        blueInfo().edit().putString("name", "GP-58").putString("temString", ADDRESS).commit();
        Paper paper = new Paper(printer);
        // as OrderInformationActivity's print buttons start it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", "20261217001");
        runService(intent);
        String receipt = paper.text();
        assertTrue(receipt, receipt.contains("#7"));
        assertTrue(receipt, receipt.contains("好味小厨"));
        assertTrue(receipt, receipt.contains("宫保鸡丁"));
        assertTrue(receipt, receipt.contains("30.00元"));
        assertTrue(receipt, receipt.contains("36.00元"));
        assertTrue(receipt, receipt.contains("人民路8号"));
    }

    @Test
    public void printsNothingWithoutAChosenPrinter() throws Exception {
        server.table("orders").add(order());
        Paper paper = new Paper(printer);
        runService(new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintService.class)
                .putExtra("type", "other").putExtra("dno", "20261217001"));
        assertEquals("未链接打印机", ShadowToast.getTextOfLatestToast());
        assertEquals("", paper.text());
    }
}
