/*
 * Runs as an Android service that prints order receipts on a Bluetooth printer. onStartCommand
 * posts a message to the main-thread handler h, which either fetches order data over HTTP through
 * getOrderPrintData or, for a print request, resolves the printer from the address saved in the
 * "blueInfo" preferences. Print jobs travel as strings through printDataQueue: each SocketThread
 * run takes one, opens an RFCOMM socket, writes the receipt through the static selectCommand and
 * printText helpers, and closes the socket. A run that finds the volatile printing flag set
 * retries a second later through heartBeatRunnable, and BlueStatusReceiver drops the adapter,
 * device and socket when Bluetooth turns off.
 */
package com.gh.print;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import bean.OrderPrintBean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/*
 蓝牙打印机
 */
public class BluetoothPrintService extends Service {
    /**
     * Application context, used for toasts from the handler, the HTTP callback and the worker
     * threads.
     */
    public Context context;
    MyApp myApp;

    public static final String Tag = "BluetoothPrintService";
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when SocketThread opens the
     * printer socket.
     */
    public static final UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Filled by initBluetoothAdapter with one map per bonded device, keyed "name", "address" and
     * "show"; cleared at the start of each call.
     */
    private List<Map<String, String>> mpairedDeviceList = new ArrayList<Map<String, String>>();
    private Set<BluetoothDevice> pairedDevices = null;
    private SocketThread socketThread = null;
    /**
     * Static so the static write helpers can reach it; it is non-null only while a SocketThread
     * run holds a connection, and onDestroy and the Bluetooth-off receiver also close and clear
     * it.
     */
    private static BluetoothSocket mBluetoothSocket = null;
    static OutputStream mOutputStream = null;
    /**
     * Created with the service on the main thread, so heartBeatRunnable posted from a SocketThread
     * runs on the main thread.
     */
    private Handler mHandler = new Handler();
    PrintQueueLinked loadURLQueue = new PrintQueueLinked();
    /**
     * Pending print jobs as strings: order JSON from getOrderPrintData, or the raw dno of a
     * "PringContent" request. A job is enqueued before the PrintData message that starts its run
     * is sent.
     */
    PrintQueueLinked printDataQueue = new PrintQueueLinked();
    /**
     * Line width in bytes at normal size; the layout helpers count a GB2312 Chinese character as
     * two bytes and an ASCII character as one.
     */
    private static final int LINE_BYTE_SIZE = 32;
    /**
     * The left column of printThreeData is cut to this many characters, not bytes, plus "..".
     */
    private static final int LEFT_TEXT_MAX_LENGTH = 5;
    /**
     * Byte budgets on either side of the middle column in printThreeData; together they make
     * LINE_BYTE_SIZE.
     */
    private static final int RIGHT_LENGTH = 16;
    private static final int LEFT_LENGTH = 16;
    /**
     * Codes carried in Message.arg1, not what, to pick the case in h.
     */
    private static final int PrintData = 55;
    private static final int LoadPrintData = 56;
    private static final int CheckDno = 57;
    private static final int PringContent = 58;
    /**
     * Set by the SocketThread run that is writing and cleared in its finally; volatile because
     * separate worker threads read and write it.
     */
    private volatile boolean printing = false;

    public class ServiceBinder extends Binder {
        BluetoothPrintService getService() {
            return BluetoothPrintService.this;
        }
    }

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the Messenger binder, so bound clients' messages reach IncomingHandler; print
        // requests arrive through onStartCommand.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();
        myApp = (MyApp) getApplicationContext();
        // Both receivers registered here are unregistered in onDestroy; the pairs must stay
        // matched, since unregisterReceiver throws for a receiver that is not registered.
        registerReceiver(BlueStatusReceiver, makeBluetoothFilter());
        IntentFilter filter = new IntentFilter();
        // The action is the package name with "BluetoothTaskReceiver" appended directly, with no
        // separator, so senders must build the same string.
        filter.addAction(getPackageName() + "BluetoothTaskReceiver");
        registerReceiver(BluetoothTaskReceiver, filter);
        // Left null so the first PrintData message resolves the adapter and device afresh.
        mBluetoothAdapter = null;
        printing = false;
        socketThread = new SocketThread();
    }

    // 接收
    Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routes on arg1. Every producer, onStartCommand and the HTTP callback alike, reaches
            // this handler through sendMessage, so printer setup always runs on the main thread.
            switch (msg.arg1) {
                //需要打印的
                case PrintData: {
                    // The saved printer address; empty means no printer has been chosen, and the
                    // job this message was sent for is dropped, so later jobs print their own order.
                    String bthaddress = getSharedPreferences("blueInfo", Context.MODE_PRIVATE).getString("temString", "");
                    if (bthaddress.equals("")) {
                        printDataQueue.dequeue();
                        Toast.makeText(context, "未链接打印机", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A printer chosen since the last print replaces the one kept.
                    if (mBluetoothDevice != null && !bthaddress.equals(mBluetoothDevice.getAddress())) {
                        mBluetoothDevice = null;
                    }
                    // With no adapter yet, the bonded-device scan also picks mBluetoothDevice when
                    // the saved address is among the bonded devices.
                    if (mBluetoothAdapter == null) {
                        initBluetoothAdapter();
                    }
                    // Fallback when the saved address is not bonded or the scan found nothing:
                    // getRemoteDevice builds a device from the address and throws
                    // IllegalArgumentException for a malformed one, which the catch turns into a
                    // dropped job.
                    if (mBluetoothDevice == null) {
                        try {
                            mBluetoothAdapter = BluetoothAdapter
                                    .getDefaultAdapter();
                            mBluetoothDevice = mBluetoothAdapter
                                    .getRemoteDevice(bthaddress);
                        } catch (Exception e) {
                            mBluetoothAdapter = null;
                            mBluetoothDevice = null;
                        }
                    }
                    if (mBluetoothDevice == null) {
                        printDataQueue.dequeue();
                        Toast.makeText(context, "打印设备链接失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // A fresh thread for each message; the thread takes the next queued job
                    // itself, and if another run is printing it schedules a retry after a second.
                    new SocketThread().start();
                    break;
                }
                //加载打印数据
                case LoadPrintData: {
                    // CheckDno and LoadPrintData behave the same: both fetch the order by number
                    // and queue it for printing.
                    getOrderPrintData(msg.obj.toString());
                    break;
                }
                case CheckDno: {
                    getOrderPrintData(msg.obj.toString());
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Retry posted by a SocketThread that found printing set. It first removes any other pending
     * copies, so busy runs collapse: with three posts, the first to fire cancels the other two and
     * starts a single SocketThread, and only if the queue is not empty.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        public void run() {
            mHandler.removeCallbacks(heartBeatRunnable);
            if (!printDataQueue.isEmpty()) {
                new SocketThread().start();
            }
        }
    };

    /**
     * Listens for the package-scoped task action registered in onCreate; any exception from
     * reading the intent, such as switching on a missing "type" extra, is swallowed.
     */
    public BroadcastReceiver BluetoothTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isTaskAction = action.equals(getPackageName()
                    + "BluetoothTaskReceiver");
            try {
                if (isTaskAction) {
                    String type = intent.getStringExtra("type");
                    switch (type) {
                        case "PrintData":
                        case "BlueToothStatus":
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand invoke");
        // 接收控件操作
        try {
            // A missing "type" extra makes type.equals throw, which the catch reports as a toast
            // built from the exception message.
            String dno = intent.getStringExtra("dno");
            String type = intent.getStringExtra("type");
            // Three routes: "CheckDno" and any unrecognised type fetch the order by number, while
            // "PringContent" queues dno itself as the job text.
            if(type.equals("CheckDno"))
            {
                Message msg;
                msg = new Message();
                msg.arg1 = CheckDno;
                msg.obj = dno;
                h.sendMessage(msg);
            }
            else if (type.equals("PringContent"))
            {
                Message msg;
                msg = new Message();
                // Enqueued before the message is sent, so the job is waiting when h handles
                // PrintData. Unless dno is an order JSON object, Gson parsing in SocketThread
                // throws, and text under 20 characters is then printed alone in large centred
                // type.
                printDataQueue.enqueue(dno);
                msg.arg1 = PrintData;
                h.sendMessage(msg);
            }
            else
            {
                Message msg;
                msg = new Message();
                msg.arg1 = LoadPrintData;
                msg.obj = dno;
                h.sendMessage(msg);
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage().toString() + "服务开工无加载数据启动失败", Toast.LENGTH_SHORT).show();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    //获取订单打印数据
    private void getOrderPrintData(String dno) {
        // The device id is sent as userid; if TelephonyManager throws, for example a
        // SecurityException without the phone-state permission, it stays empty and the request
        // still goes out.
        String imei="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        }catch (Exception ex){}

        // The base address comes from MyApp.getWebConfig(), and the query asks the server for one
        // order's print data as JSON.
        String url=myApp.getWebConfig()
                +"/index.php?ctrl=app&action=getorderprintdata&dno="+dno+"&datatype=json&userid="+imei ;
        Log.e("url---print",url);

        HashMap<String,String> paramsMap=new HashMap<String,String>();
        // The result is relayed to h with sendMessage, so the print step runs on the main thread
        // whichever thread RequestManager calls back on.
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack<Object>() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                try {
                    JSONObject json=new JSONObject(result.toString());
                    Message msg = new Message();
                    // An "error" of "true" queues nothing; otherwise the "msg" object is
                    // serialised back to a string and queued, the form SocketThread parses into
                    // OrderPrintBean.MsgBean. A missing key throws JSONException, which also
                    // queues nothing.
                    if(json.getString("error").equals("true")) {
                    }else{
                        JSONObject msgobj = json.getJSONObject("msg");
                        Log.e("获取数据",msgobj.toString());
                        printDataQueue.enqueue(msgobj.toString());
                        msg.arg1 = PrintData;
                        h.sendMessage(msg);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged: no job is queued and no toast is shown.
                Log.e("result",errorMsg);
            }
        });
    }

    // 数据销毁
    @Override
    public void onDestroy() {
        System.out.println("onDestroy invoke");
        super.onDestroy();
        // Drops pending print and fetch messages so none run against the fields cleared below.
        h.removeCallbacksAndMessages(null);
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (Exception e) {
            }
            mBluetoothSocket = null;
        }
        if (mBluetoothDevice != null) {
            mBluetoothDevice = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter = null;
        }

        // Matches the two registerReceiver calls in onCreate.
        unregisterReceiver(BlueStatusReceiver);
        unregisterReceiver(BluetoothTaskReceiver);
    }

    // -----------------公用方法
    // 初始化蓝牙适配器
    private void initBluetoothAdapter() {
        // Starts from an empty list and no device, so a saved address not found among bonded
        // devices leaves mBluetoothDevice null for the getRemoteDevice fallback in h.
        mpairedDeviceList.clear();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevice = null;
        try {
            // A missing or disabled adapter leaves the list empty and the device null; the field
            // keeps whatever getDefaultAdapter returned.
            if (mBluetoothAdapter == null) {
            } else if (!mBluetoothAdapter.isEnabled()) {
            } else {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
                while (mpairedDeviceList.size() > 1) {
                    mpairedDeviceList.remove(1);
                }
                String bthaddress =  getSharedPreferences("blueInfo", Context.MODE_PRIVATE).getString("temString", "");
                for (BluetoothDevice device : pairedDevices) {
                    // Devices with a null, empty or literal "null" name get the placeholder label
                    // in "name" and "show"; the address is kept in either case.
                    if (device.getName() != null && !device.getName().equals("") && !device.getName().equals("null")) {
                        String showName = device.getName() + "#"
                                + device.getAddress();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", device.getName());
                        map.put("address", device.getAddress());
                        map.put("show", showName);
                        mpairedDeviceList.add(map);
                    } else {
                        String s = "未获取到名字" + "#" + device.getAddress();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", "未获取到名字");
                        map.put("address", device.getAddress());
                        map.put("show", "未获取到名字");
                        mpairedDeviceList.add(map);
                    }
                    // The bonded device whose address equals the saved one becomes
                    // mBluetoothDevice.
                    if (bthaddress.equals(device.getAddress())) {
                        mBluetoothDevice = device;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, such as a SecurityException from getBondedDevices, drops the
            // adapter so the next PrintData message tries again.
            mBluetoothAdapter = null;
        }
    }

    // 注册过滤器
    private IntentFilter makeBluetoothFilter() {
        // Only adapter state changes are watched; the receiver reacts to the turning-off and off
        // states.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    private BroadcastReceiver BlueStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // 监听蓝牙设置
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // 0 is the default when the extra is missing, and it matches neither handled
                    // state.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // Both off states clear adapter, device and socket the same way, so the
                        // next PrintData message rebuilds them; once the socket is null, later
                        // write helper calls send nothing.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(Tag, "onReceive---------STATE_TURNING_OFF");
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter = null;
                            }
                            if (mBluetoothDevice != null) {
                                mBluetoothDevice = null;
                            }
                            if (mBluetoothSocket != null) {
                                try {
                                    mBluetoothSocket.close();
                                } catch (Exception e) {
                                }
                                mBluetoothSocket = null;
                            }
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.e(Tag, "onReceive---------STATE_OFF");
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter = null;
                            }
                            if (mBluetoothDevice != null) {
                                mBluetoothDevice = null;
                            }
                            if (mBluetoothSocket != null) {
                                try {
                                    mBluetoothSocket.close();
                                } catch (Exception e) {
                                }
                                mBluetoothSocket = null;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Prints one receipt per run. Errors from createRfcommSocketToServiceRecord or connect land in
     * the IOException catch; the write helpers log and swallow their own IO errors, so a broken
     * link partway through a receipt does not end the run.
     */
    private class SocketThread extends Thread {
        @Override
        public void run() {
            // 判断是否打印中
            if (printing) {
                // Busy: the job stays queued and heartBeatRunnable retries after one second.
                mHandler.postDelayed(heartBeatRunnable, 1000L);
            } else {
                printing = true;
                try {
                    // One queue item per run, taken before connecting, so a failed connection
                    // drops its own job; each run opens and closes its own socket.
                    Object job = printDataQueue.dequeue();
                    if (mBluetoothSocket == null) {
                        mBluetoothSocket = mBluetoothDevice
                                .createRfcommSocketToServiceRecord(SPP_UUID);
                        mBluetoothSocket.connect();
                    }
                    if (job != null) {
                        try {
                            //格式化数据
                            OrderPrintBean.MsgBean printBean = new Gson().fromJson(job.toString(),OrderPrintBean.MsgBean.class);
                            // RESET comes first so size, bold and alignment left by a previous
                            // receipt do not carry over. Each command changes the printer's state
                            // for all text written after it, so the order of selectCommand and
                            // printText calls is the layout.
                            selectCommand(RESET);
                            selectCommand(LINE_SPACING_DEFAULT);
                            selectCommand(ALIGN_CENTER );
                            //标题：订单日期 商圈
                            selectCommand(DOUBLE_HEIGHT_WIDTH);
                            selectCommand(BOLD);
                            // The title is printed at double size, so printName gets font 2 to
                            // halve the padding: a 6-byte title counts as 12, leaving 20 bytes,
                            // and 20/2/2 gives 5 stars on each side.
                            printText(printName(printBean.getDaycode() + printBean.getSitename(),"*",2) + "\n");
                            selectCommand(NORMAL);
                            selectCommand(BOLD_CANCEL);
                            //第二行：店铺名称
                            printText("*" + printBean.getShopname() + "*\n\n");
                            //下单时间：
                            selectCommand(ALIGN_LEFT );
                            // Order time always prints; delivery time follows only when
                            // getIs_ziti() is false, since pickup orders show their time in the
                            // recipient block at the end.
                            printText("下单时间:" + printBean.getAddtime() + "\n");
                            //送达时间
                            if(!printBean.getIs_ziti())
                            {printText("送达时间:" + printBean.getPosttime()+ "\n");}
                            //备注
                            if(!printBean.getBeizhu().equals(""))
                            {
                                // A non-empty note prints large and bold, and size and weight go
                                // back to normal before the item table.
                                selectCommand(DOUBLE_HEIGHT_WIDTH);
                                selectCommand(BOLD);
                                printText("备注:" + printBean.getBeizhu()+ "\n");
                                selectCommand(NORMAL);
                                selectCommand(BOLD_CANCEL);
                            }
                            //商品信息：名称 数量 小计
                            printText(printName("","*",1) + "\n");
                            // The column helpers pad for a LINE_BYTE_SIZE line, and this section
                            // sets DOUBLE_HEIGHT rather than DOUBLE_HEIGHT_WIDTH.
                            selectCommand(DOUBLE_HEIGHT );
                            selectCommand(BOLD);
                            // "商品详情" is 8 bytes, leaving 24, so 12 dashes go on each side to make
                            // a 32-byte rule.
                            printText(printName("商品详情","-",1) + "\n");
                            selectCommand(BOLD);
                            printText(printThreeData("商品","数量","小计\n"));
                            for (int j= 0; j < printBean.getOrderdet().size(); j++) {
                                OrderPrintBean.MsgBean.OrderdetBean detail =printBean.getOrderdet().get(j);
                                // Each item prints its name on its own line, then a row with an
                                // empty left column, the count in the middle and the cost at the
                                // right.
                                printText(detail.getGoodsname()+ "\n");
                                printText(printThreeData("",detail.getGoodscounts(), detail.getAllcost() + "元\n"));
                            }
                            selectCommand(NORMAL);
                            selectCommand(BOLD_CANCEL);
                            //其他信息：标题 金额
                            printText(printName("其他","-",1)+ "\n");
                            selectCommand(BOLD);
                            // Cost lines go through printTwoData: a 6-byte name and "5元\n" (4
                            // bytes) get 32 − 6 − 4 = 22 spaces between them.
                            for (int j= 0; j < printBean.getCostdetail().size(); j++) {
                                 OrderPrintBean.MsgBean.CostdetailBean detail =printBean.getCostdetail().get(j);
                                printText(printTwoData(detail.getName(), detail.getCost()+"元\n"));
                            }
                            selectCommand(BOLD_CANCEL);
                            //实际订单
                            printText(printName("","*",1)+ "\n");

                            //选择右对齐
                            selectCommand(ALIGN_RIGHT);
                            // Right-aligned totals: the original price, then the order status with
                            // no newline, so the paid amount follows on the same line in bold
                            // double height.
                            printText("原价:" + printBean.getYuancost() + "元\n");
                            printText(printBean.getOrderstatus());
                            selectCommand(BOLD);
                            selectCommand(DOUBLE_HEIGHT);
                            printText(printBean.getPaycost() + "元\n");
                            selectCommand(BOLD_CANCEL);
                            printText(printName("","-",1) + "\n");

                            //选择左对齐
                            selectCommand(ALIGN_LEFT);
                            // Sets bold double size for the recipient block; the pickup branch
                            // returns to normal size before each label and back to large before
                            // each value.
                            selectCommand(BOLD);
                            selectCommand(DOUBLE_HEIGHT_WIDTH);
                            //收货信息：自取或配送
                            if(printBean.getIs_ziti())
                            {
                                selectCommand(BOLD_CANCEL);
                                selectCommand(NORMAL);
                                printText("自取时间:\n");
                                selectCommand(BOLD);
                                selectCommand(DOUBLE_HEIGHT_WIDTH);
                                printText(printBean.getPosttime()+ "\n");
                                selectCommand(BOLD_CANCEL);
                                selectCommand(NORMAL);
                                printText("自取电话:\n");
                                selectCommand(BOLD);
                                selectCommand(DOUBLE_HEIGHT_WIDTH);
                                printText(printBean.getBuyerphone()+"\n\n\n\n\n");
                            }
                            else
                            {
                                // Delivery: address, phone and name stay large, the size resets
                                // before the buyer number, and the five newlines feed blank paper
                                // after the receipt.
                                printText(printBean.getBuyeraddress()+ "\n");
                                printText(printBean.getBuyerphone() + "\n");
                                printText(printBean.getBuyername());
                                selectCommand(BOLD_CANCEL);
                                selectCommand(NORMAL);
                                printText(printBean.getBuyernum() + "\n\n\n\n\n");
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure parsing or laying out the job lands here. Text under 20
                            // characters, such as a raw dno queued by a "PringContent" request, is
                            // printed alone after a reset, centred and large; longer text gets no
                            // further output.
                            ex.printStackTrace();
                            ToastUtil.showToastByThread(context, "打印数据格式错误");
                            if(job.toString().length()<20)
                            {
                                selectCommand(RESET);
                                selectCommand(LINE_SPACING_DEFAULT);
                                selectCommand(ALIGN_CENTER );
                                selectCommand(DOUBLE_HEIGHT_WIDTH);
                                selectCommand(BOLD);
                                printText(job.toString()  + "\n\n\n\n");
                            }
                        }
                    }
                } catch (IOException e) {
                    // Only IOException is caught here, in practice from creating or connecting the
                    // socket, since the write helpers catch their own.
                    ToastUtil.showToastByThread(context, "打印设备链接失败");
                } finally {
                    // Runs on success and on IOException alike, so printing is always cleared and
                    // the next job always opens a new socket; the static write helpers do nothing
                    // until then.
                    printing = false;
                    if (mBluetoothSocket != null) {
                        try {
                            mBluetoothSocket.close();
                        } catch (Exception e) {
                        }
                    }
                    mBluetoothSocket = null;
                }
            }
        }
    }

    //--------------------------------------------------------------
    //模板开始
    //--------------------------------------------------------------
    //盛放socket的输出流的对象
    static OutputStream outputStream = null ;
    //选择命令
    public static final byte[] RESET = {0x1b, 0x40};
    //左对齐
    public static final byte[] ALIGN_LEFT = {0x1b, 0x61, 0x00};
    //中间对齐
    public static final byte[] ALIGN_CENTER = {0x1b, 0x61, 0x01};
    //右对齐
    public static final byte[] ALIGN_RIGHT = {0x1b, 0x61, 0x02};
    //加粗
    public static final byte[] BOLD = {0x1b, 0x45, 0x01};
    //取消加粗
    public static final byte[] BOLD_CANCEL = {0x1b, 0x45, 0x00};
    //放大一倍
    public static final byte[] DOUBLE_HEIGHT_WIDTH = {0x1d, 0x21, 0x11};
    public static final byte[] DOUBLE_WIDTH = {0x1d, 0x21, 0x10};
    public static final byte[] DOUBLE_HEIGHT = {0x1d, 0x21, 0x01};
    /**
     * NORMAL is the size command the receipt code uses to undo each DOUBLE_* setting.
     */
    public static final byte[] NORMAL ={0x1d, 0x21, 0x00};
    //设置默认行间距
    public static final byte[] LINE_SPACING_DEFAULT = {0x1b, 0x32};

    /**
     * @param content 打印内容
     * @功能 初始化打印机后打印文本，并附加空行
     */
    public static void print(String content) {
        // Sends the two bytes also held in RESET, a blank line, the content, two more blank lines
        // and the LINE_SPACING_DEFAULT bytes, then flushes. Nothing is sent while no socket is
        // open, and any failure is only logged.
        try {
            if (mBluetoothSocket != null) {
                mOutputStream = mBluetoothSocket.getOutputStream();
                //初始化打印机
                mOutputStream.write(0x1b);
                mOutputStream.write(0x40);
                mOutputStream.write("\n".getBytes("GBK"));
                mOutputStream.write((content + "\n").getBytes("GBK"));
                mOutputStream.write("\n".getBytes("GBK"));
                mOutputStream.write("\n".getBytes("GBK"));
                //默认行间距
                mOutputStream.write(0x1b);
                mOutputStream.write(0x32);
                mOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param command 选择命令
     * @功能 选择
     */
    public static void selectCommand(byte[] command) {
        try {
            // Does nothing without an open socket, so calls outside a SocketThread run have no
            // effect; IO errors are logged, not thrown, so the caller carries on.
            if (mBluetoothSocket != null) {
                //打开输出流
                outputStream = mBluetoothSocket.getOutputStream();
                //设置选择命令
                outputStream.write(command);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * @param text 文本内容
     * @功能 将文本内容发送给蓝牙打印机
     */
    public static void printText(String text) {
        try {
            if (mBluetoothSocket != null) {
                //打开输出流
                outputStream = mBluetoothSocket.getOutputStream();
                //将文本内容转成byte数组发送给蓝牙打印机
                byte[] data = text.getBytes("gbk");
                outputStream.write(data, 0, data.length);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    /**
     * Centres text in a LINE_BYTE_SIZE line by padding both sides with splitText. font multiplies
     * the text's byte length and divides the padding count, for double-size output. For example,
     * "其他" at font 1 is 4 bytes, leaving 28, so 14 dashes go on each side. An odd remainder loses
     * a byte to integer division, and text of 32 bytes or more gets no padding.
     */
    public static String printName(String text, String splitText,int font) {
        StringBuilder sb = new StringBuilder();
        int len=getBytesLength(text)*font;
        int yc=LINE_BYTE_SIZE-len;//剩余字节
        int yc2=yc/2/font;
        for (int i=0;i<yc2;i++){
            sb.append(splitText);
        }
        sb.append(text);
        for (int i=0;i<yc2;i++){
            sb.append(splitText);
        }
        return sb.toString();
    }

    /**
     * Byte count in GB2312, two per Chinese character and one per ASCII character: "5元\n" is 4.
     */
    @SuppressLint("NewApi")
    private static int getBytesLength(String msg) {
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 打印单列文本
     */
    public static String printOneData(String text) {
        // Returns the text as it is, with no padding.
        StringBuilder sb = new StringBuilder();
        sb.append(text);
        return sb.toString();
    }

    /**
     * 打印两列
     *
     * @param leftText  左侧文本
     * @param rightText 右侧文本
     */
    @SuppressLint("NewApi")
    public static String printTwoData(String leftText, String rightText) {
        // Left text, then spaces to fill LINE_BYTE_SIZE, then right text; the right text's
        // trailing newline counts toward the 32 bytes. If both sides together reach 32 bytes, the
        // loop adds nothing and the texts meet.
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);
        // 计算两侧文字中间的空格
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength
                - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * 打印三列
     *
     * @param leftText   左侧文本
     * @param middleText 中间文本
     * @param rightText  右侧文本
     */
    @SuppressLint("NewApi")
    public static String printThreeData(String leftText, String middleText,
                                        String rightText) {
        // Centres the middle column on byte 16. The left gap is LEFT_LENGTH minus the left text
        // and half the middle text; the right gap is RIGHT_LENGTH minus the other half and the
        // right text.
        StringBuilder sb = new StringBuilder();
        // 左边最多显示 LEFT_TEXT_MAX_LENGTH 个文字
        if (leftText.length() > LEFT_TEXT_MAX_LENGTH) {
            // Cut by character count, not bytes, so a cut Chinese name is five characters plus
            // "..", 12 bytes.
            leftText = leftText.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }
        int leftTextLength = getBytesLength(leftText);
        int middleTextLength = getBytesLength(middleText);
        int rightTextLength = getBytesLength(rightText);

        sb.append(leftText);
        // 计算左侧文字和中间文字的空格长度
        int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength
                - middleTextLength / 2;

        // For the header "商品", "数量", "小计\n": 16 − 4 − 4/2 gives 10 spaces here, and 16 − 2 − 5
        // gives 9 after the middle.
        for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
            sb.append(" ");
        }
        sb.append(middleText);

        // 计算右侧文字和中间文字的空格长度
        int marginBetweenMiddleAndRight = RIGHT_LENGTH - middleTextLength / 2
                - rightTextLength;

        // For an item row with an empty left, count "2" and "12.5元\n" (7 bytes), 16 spaces come
        // before the count because 1/2 is 0, then 16 − 0 − 7 = 9 after it.
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }

        // 删除最后一个字符后再拼接右侧文本，使右侧对齐
        sb.delete(sb.length() - 1, sb.length()).append(rightText);
        return sb.toString();
    }
}
