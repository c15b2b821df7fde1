/*
 * Lists the phone's bonded Bluetooth devices in a ListView, opens an RFCOMM socket to the device
 * the user picks, and offers static helpers that write text and command bytes through that socket.
 * The static handler is the hub: message 0 carries a row index in arg1 and that row's TextView in
 * obj, and starts a connect on a worker thread, which answers with message 1 on success or 2 on
 * failure. The static socket is shared by print, selectCommand and printText, and each of these
 * does nothing while it is null. printName, printTwoData and printThreeData pad text to a 32-byte
 * line measured in GB2312 bytes.
 */
package com.dalrolin.sj;

import adapter.BluetoothDeviceAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import util.ToastUtil;

public class FindBluetoothPrintActivity extends BaseActivity {

	/**
	 * Each row is a map with the keys "name", "address" and "show"; the handler looks rows up by
	 * the arg1 index, so this order must match the adapter's rows.
	 */
	private List<Map<String, String>> mpairedDeviceList = new ArrayList<Map<String,String>>();
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice mBluetoothDevice = null;
	private AlertDialog.Builder dialog = null;
	private Set<BluetoothDevice> pairedDevices = null;
	private String showName = "";// 获取设备名字
	private TextView bluecount, find;// 显示蓝牙的个数，搜索的标签
	private ListView blueprint;// 显示列表
	/**
	 * Static so the worker threads and connectBtByChannel can post to it; each onCreate replaces
	 * it.
	 */
	public static Handler handler = null;
	private BluetoothDeviceAdapter adapter;
	private View top;

	public static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Re-fetched from the socket by selectCommand and printText on every call; print uses
	 * mOutputStream instead.
	 */
	static OutputStream outputStream = null;
	static OutputStream mOutputStream = null;
	private TextView tv;
	private Context context;
	/**
	 * One connection for the whole class; each connect attempt in handler case 0 or
	 * connectBtByChannel replaces it.
	 */
	private static BluetoothSocket mBluetoothSocket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.findbluetooth);
		ArrayList<Activity> activity = myApp.getActivity();
		activity.add(this);
		context = this;
		// initView and initDialog must run before initPrint, which writes to bluecount, find and
		// blueprint and may show the dialog.
		initView();
		setHeadView();
		// 初始化dialog
		initDialog();
		// 初始化配对条件
		initPrint();
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					adapter.notifyDataSetChanged();
					// Kept in a field so cases 1 and 2 can later relabel the same row that started
					// the connection.
					tv = (TextView) msg.obj;
					int position=msg.arg1;
					Map map=mpairedDeviceList.get(position);
					final SharedPreferences userInfo =getSharedPreferences(
							"blueInfo", Context.MODE_PRIVATE);
					final String name=map.get("name").toString();
					final String address=map.get("address").toString();
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					mBluetoothDevice = mBluetoothAdapter
							.getRemoteDevice(address);
					try {
						mBluetoothSocket = mBluetoothDevice
								.createRfcommSocketToServiceRecord(SPP_UUID);
						// connect() blocks, so it runs off the UI thread, and its result comes
						// back to this handler as message 1 or 2.
						new Thread(new Runnable() {
							public void run() {
								try {
									mBluetoothSocket.connect();
									// The chosen name and address are saved to "blueInfo" only
									// after connect() succeeds.
									userInfo.edit().putString("name", name).commit();
									userInfo.edit().putString("temString", address).commit();
									handler.sendEmptyMessage(1);
								} catch (IOException e) {
									e.printStackTrace();
									try {
										mBluetoothSocket.close();
									} catch (Exception e2) {
									}
									Message msg = new Message();
									msg.obj = e.getMessage();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}).start();
					} catch (Exception e1) {
						// If the socket cannot even be created, the saved name and address are
						// reset to empty strings before the failure is reported as message 2.
						userInfo.edit().putString("name", "").commit();
						userInfo.edit().putString("temString", "").commit();
						e1.printStackTrace();
						Message message = new Message();
						message.obj = e1.getMessage();
						message.what = 2;
						handler.sendMessage(message);
					}
					break;
				// Uses the tv set by the case 0 that started the connection, then opens
				// BluetoothtextActivity.
				case 1:
					adapter.notifyDataSetChanged();

					tv.setText("\u5df2\u8fde\u63a5");
					// 跳转到操作界面的切换
					Intent intent2 = new Intent(context,
							BluetoothtextActivity.class);
					startActivity(intent2);
					break;
				case 2:
					adapter.notifyDataSetChanged();
					tv.setText("\u8fde\u63a5\u5931\u8d25");
					ToastUtil.showToastByThread(context, "\u8fde\u63a5\u5931\u8d25,\u8bf7\u91cd\u542f\u6253\u5370\u673a,\u91cd\u65b0\u914d\u5bf9");
					break;
				// Opens BluetoothtextActivity without touching any row label.
				case 3:
					Intent intent3 = new Intent(context,
							BluetoothtextActivity.class);
					startActivity(intent3);
					break;
				case 4:
					// Rebuilds the device list, the labels and a new adapter.
					initPrint();
					break;
				}
				// Returning false lets the Handler also run its own handleMessage after this
				// callback.
				return false;
			}
		});
	}

	/**
	 * Starts pairing through the reflected createBond method, and only when the device is not
	 * bonded; any failure, including a missing method, is rethrown as one generic Exception.
	 */
	public static void createBond(BluetoothDevice btDev) throws Exception {
		try {
			if (btDev.getBondState() == BluetoothDevice.BOND_NONE) {
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				Log.e("BluetoothManager", "\u5f00\u59cb\u914d\u5bf9");
				createBondMethod.invoke(btDev);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(
					"Can't createBond with this device,please try again");
		}
	}

	private void setHeadView() {
		setHeaderTitle(top, "\u641c\u7d22\u8bbe\u5907");
		setHeaderLeftImage(top, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued results from connect threads so none are handled after this activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}
	private void initPrint() {
		Log.e("initPring", "FINDbluetooth");
		mpairedDeviceList.clear();
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		try {
			if (mBluetoothAdapter == null) {
				bluecount.setText("\u672a\u53d1\u73b0\u84dd\u7259\u8bbe\u5907");
			} else {
				if (mBluetoothAdapter.isEnabled()) {
					// 先获取设备
					pairedDevices = mBluetoothAdapter.getBondedDevices();
					while (mpairedDeviceList.size() > 1) {
						mpairedDeviceList.remove(1);
					}
					for (BluetoothDevice device : pairedDevices) {
						// A null, empty or literal "null" name is replaced by a placeholder, and
						// then "show" holds only that placeholder; named devices show
						// "name#address".
						if (device.getName() == null
								|| device.getName().equals("")
								|| device.getName().equals("null")) {
							showName = "\u672a\u83b7\u53d6\u5230\u540d\u5b57" + "#" + device.getAddress();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", "\u672a\u83b7\u53d6\u5230\u540d\u5b57");
							map.put("address", device.getAddress());
							map.put("show", "\u672a\u83b7\u53d6\u5230\u540d\u5b57");
							mpairedDeviceList.add(map);
						} else {
							showName = device.getName() + "#" + device.getAddress();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", device.getName());
							map.put("address", device.getAddress());
							map.put("show", showName);
							mpairedDeviceList.add(map);
						}
					}
				} else {
					// With Bluetooth off, the dialog asks to open Settings and the list stays
					// empty.
					dialog.create().show();
				}
			}
		} catch (Exception e) {
			bluecount.setText(e.toString());
		}
		// The adapter is rebuilt on every call, so the handler's notifyDataSetChanged always
		// targets the newest one.
		bluecount.setText("\u53d1\u73b0" + mpairedDeviceList.size() + "\u53f0\u84dd\u7259\u8bbe\u5907");
		find.setText("\u641c\u7d22\u5b8c\u6bd5");
		adapter = new BluetoothDeviceAdapter(mpairedDeviceList, FindBluetoothPrintActivity.this);
		blueprint.setAdapter(adapter);
	}

	private void initDialog() {
		dialog = new AlertDialog.Builder(FindBluetoothPrintActivity.this);
		dialog.setTitle("\u84dd\u7259\u63d0\u793a:");
		dialog.setMessage("\u84dd\u7259\u6ca1\u6709\u6253\u5f00\uff0c\u6216\u6ca1\u6709\u914d\u5bf9\u8bbe\u5907\n\u662f\u5426\u5728\u8bbe\u5b9a\u754c\u9762\u4e2d\u6253\u5f00\uff1f");
		dialog.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int which) {
				// Opens the system Settings screen and closes this activity; the neutral button
				// only dismisses the dialog.
				startActivity(new Intent(Settings.ACTION_SETTINGS));
				FindBluetoothPrintActivity.this.finish();
			}
		});
		dialog.setNeutralButton("\u5426", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
	}

	public void initView() {
		top = findViewById(R.id.top);
		bluecount = (TextView) findViewById(R.id.bluecount);
		find = (TextView) findViewById(R.id.find);
		blueprint = (ListView) findViewById(R.id.bluelist);

	}

	/**
	 * Sends, in order, the bytes 27 and 64 (the same two bytes as RESET), a newline, the text plus
	 * a newline, two more newlines, then 27 and 50 (the same bytes as LINE_SPACING_DEFAULT), all
	 * GBK-encoded; any exception is printed and swallowed.
	 */
	public static void print(String strcontentString) {
		try {
			if (mBluetoothSocket != null) {
				mOutputStream = mBluetoothSocket.getOutputStream();
				mOutputStream.write(27);
				// 初始化
				mOutputStream.write(64);
				mOutputStream.write("\n".getBytes("GBK"));
				// 打印内容
				mOutputStream.write((strcontentString + "\n").getBytes("GBK"));
				// 走纸
				mOutputStream.write("\n".getBytes("GBK"));
				mOutputStream.write("\n".getBytes("GBK"));
				// 设置默认行距
				mOutputStream.write(27);
				mOutputStream.write(50);
				mOutputStream.flush();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 重新读取已配对的设备，返回设备个数
	 */
	public int reloadPairedDevices() {
		// 搜索设备
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Unlike initPrint, this leaves the adapter and labels alone; it returns 0 with no
		// adapter, and with Bluetooth off it shows the dialog and returns the size of the list as
		// it was before.
		try {
			if (mBluetoothAdapter == null) {
				return 0;
			} else {
				// 蓝牙已开启
				if (mBluetoothAdapter.isEnabled()) {
					// 先获取设备
					pairedDevices = mBluetoothAdapter.getBondedDevices();
					// Empties the list in place, so an adapter holding this same list sees the new
					// rows once notified.
					while (mpairedDeviceList.size() > 0) {
						mpairedDeviceList.remove(0);
					}
					for (BluetoothDevice device : pairedDevices) {
						if (device.getName() == null
								|| device.getName().equals("")
								|| device.getName().equals("null")) {
							showName = "\u672a\u83b7\u53d6\u5230\u540d\u5b57" + "#" + device.getAddress();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", "\u672a\u83b7\u53d6\u5230\u540d\u5b57");
							map.put("address", device.getAddress());
							map.put("show", "\u672a\u83b7\u53d6\u5230\u540d\u5b57");
							mpairedDeviceList.add(map);
						} else {
							showName = device.getName() + "#" + device.getAddress();
							Map<String, String> map = new HashMap<String, String>();
							map.put("name", device.getName());
							map.put("address", device.getAddress());
							map.put("show", showName);
							mpairedDeviceList.add(map);
						}
					}
				} else {
					dialog.create().show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mpairedDeviceList.size();
	}

	// 向打印机发送Esc/Pos指令
	public static void selectCommand(byte[] command) {
		// Writes raw bytes such as RESET or ALIGN_CENTER unchanged; with no socket nothing is
		// sent.
		try {
			if (mBluetoothSocket != null) {
				outputStream = mBluetoothSocket.getOutputStream();
				outputStream.write(command);
				outputStream.flush();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * No newline is appended, so callers must add their own line breaks.
	 */
	public static void printText(String text) {
		try {
			if (mBluetoothSocket != null) {
				outputStream = mBluetoothSocket.getOutputStream();
				byte[] bytes;
				bytes = text.getBytes("gbk");
				outputStream.write(bytes, 0, bytes.length);
				outputStream.flush();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * rank scales the text width, as for double-width printing; the same count of separators goes
	 * on each side, so odd leftovers are dropped.
	 */
	public static String printName(String printText, String separator, int rank) {
		StringBuilder stringBuilder = new StringBuilder();
		int printByteSize = getBytesLength(printText) * rank;
		// Example: "AB" (2 bytes) at rank 1 gives (32-2)/2/1 = 15 separators each side; at rank 2
		// it gives (32-4)/2/2 = 7. Text wider than 32 bytes makes this negative and gets no
		// padding.
		int leftSingleByteSize = (LINE_BYTE_SIZE - printByteSize) / 2 / rank;

		for (int left = 0; left < leftSingleByteSize; left++) {
			stringBuilder.append(separator);
		}
		stringBuilder.append(printText);
		for (int left = 0; left < leftSingleByteSize; left++) {
			stringBuilder.append(separator);
		}

		return stringBuilder.toString();
	}

	/** 左边最大显示字节长度 */
	private static final int LEFT_LENGTH = 16;

	/** 右边最大显示字节长度 */
	private static final int RIGHT_LENGTH = 16;
	/** 一行的最大字节长度 */
	private static final int LINE_BYTE_SIZE = 32;
	/** 左边参数名称最大字符长度 */
	private static final int LEFT_TEXT_MAX_LENGTH = 5;

	/**
	 * Command byte arrays meant to be sent through selectCommand.
	 */
	public static final byte[] RESET = { 0x1b, 0x40 };
	// 左对齐
	public static final byte[] ALIGN_LEFT = { 0x1b, 0x61, 0x00 };
	// 中对齐
	public static final byte[] ALIGN_CENTER = { 0x1b, 0x61, 0x01 };
	// 右对齐
	public static final byte[] ALIGN_RIGHT = { 0x1b, 0x61, 0x02 };
	// 选择加粗模式
	public static final byte[] BOLD = { 0x1b, 0x45, 0x01 };
	// 取消加粗模式
	public static final byte[] BOLD_CANCEL = { 0x1b, 0x45, 0x00 };
	// 宽高加倍
	public static final byte[] DOUBLE_HEIGHT_WIDTH = { 0x1d, 0x21, 0x11 };
	// 宽加倍
	public static final byte[] DOUBLE_WIDTH = { 0x1d, 0x21, 0x10 };
	// 高加倍
	public static final byte[] DOUBLE_HEIGHT = { 0x1d, 0x21, 0x01 };
	// 字体不放大
	public static final byte[] NORMAL = { 0x1d, 0x21, 0x00 };
	// 设置默认行距
	public static final byte[] LINE_SPACING_DEFAULT = { 0x1b, 0x32 };

	/**
	 * In GB2312 an ASCII character counts one byte and a Chinese character two, which is how the
	 * padding helpers measure printed width.
	 */
	@SuppressLint("NewApi")
	private static int getBytesLength(String msg) {
		return msg.getBytes(Charset.forName("GB2312")).length;
	}

	/**
	 * Returns the text unchanged.
	 */
	public static String printOneData(String oneText) {
		/** 一个数据时的打印图示 */
		// 商户存根xxxxxx
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(oneText);
		return stringBuilder.toString();
	}

	/**
	 * Example: "Total" and "12.00" are 5 bytes each, so 32-5-5 = 22 spaces fill the line; if both
	 * texts together exceed 32 bytes, no spaces are added.
	 */
	@SuppressLint("NewApi")
	public static String printTwoData(String leftText, String rightText) {
		// 交易类型 消费
		StringBuilder stringBuilder = new StringBuilder();

		int leftTextLength = getBytesLength(leftText);
		int rightTextLength = getBytesLength(rightText);
		stringBuilder.append(leftText);
		// 计算两侧中间空格长度
		int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;
		for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
			stringBuilder.append(" ");
		}
		stringBuilder.append(rightText);
		return stringBuilder.toString();
	}

	/**
	 * The middle text is centred on byte 16 by taking half its width from each side. Example:
	 * "Apple", "2", "3.00" gives 16-5-0 = 11 spaces, then 16-0-4 = 12, less one deleted, so
	 * 5+11+1+11+4 = 32 bytes.
	 */
	@SuppressLint("NewApi")
	public static String printThreeData(String leftText, String middleText,
			String rightText) {
		StringBuilder stringBuilder = new StringBuilder();
		// 处理过长的数据
		if (leftText.length() > LEFT_TEXT_MAX_LENGTH) {
			// The cap counts characters, not bytes, so a six-character left text becomes its first
			// five characters plus "..".
			leftText = leftText.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
		}
		int leftTextLength = getBytesLength(leftText);
		int middleTextLength = getBytesLength(middleText);
		int rightTextLength = getBytesLength(rightText);

		stringBuilder.append(leftText);
		// 计算左侧与中间文字空格长度
		int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength
				- middleTextLength / 2;

		for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
			stringBuilder.append(" ");
		}
		stringBuilder.append(middleText);
		// 计算右侧与中间文字空格长度
		int marginBetweenMiddleAndRight = RIGHT_LENGTH - middleTextLength / 2
				- rightTextLength;

		for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
			stringBuilder.append(" ");
		}
		// 去掉末尾一个字符后拼接右侧文字
		stringBuilder.delete(stringBuilder.length() - 1,
				stringBuilder.length()).append(rightText);
		return stringBuilder.toString();
	}

	/**
	 * Removes pairing through a reflected method; see bond for when it returns false.
	 */
	public static boolean removeBond(BluetoothDevice btDevice) {
		return bond(btDevice, "removeBond");
	}

	private static boolean bond(BluetoothDevice btDevice, String methodName) {
		Boolean returnValue = false;
		// Returns false without invoking when btDevice is null or not BOND_BONDED, and also when the
		// reflective call fails.
		if (btDevice != null
				&& btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
			try {
				Method removeBondMethod = BluetoothDevice.class
						.getMethod(methodName);
				returnValue = (Boolean) removeBondMethod.invoke(btDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnValue.booleanValue();
	}

	/**
	 * Returns false when the reflected call fails for any reason, a null device included, since
	 * every exception is caught.
	 */
	public static boolean cancelBondProcess(BluetoothDevice btDevice) {
		boolean result = false;
		Boolean returnValue = false;
		try {
			Method cancelBondMethod = BluetoothDevice.class
					.getMethod("cancelBondProcess");
			returnValue = (Boolean) cancelBondMethod.invoke(btDevice);
			result = returnValue.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Static, so the channel keeps advancing across calls and instances.
	 */
	private static int port = 0;

	/**
	 * Opens a socket on an explicit RFCOMM channel, chosen by reflection, instead of by UUID. It
	 * returns before connect() finishes, and the result arrives later as message 1 or 2; unlike
	 * case 0, it saves no preferences and does not close the socket on failure.
	 */
	public BluetoothSocket connectBtByChannel(BluetoothDevice device)
			throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, IOException {
		Method m = device.getClass().getMethod("createRfcommSocket",
				new Class[] { int.class });
		// 依次轮换通道 1~29
		port++;
		// Example: the channel runs 1, 2, …, 29; after 29, 30 % 30 = 0 is turned into 1, so
		// channel 0 is never used.
		port = port % 30;
		if (port == 0) {
			port = 1;
		}
		mBluetoothSocket = (BluetoothSocket) m.invoke(device, port);
		new Thread(new Runnable() {
			public void run() {

				try {
					mBluetoothSocket.connect();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = e.getMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
		return mBluetoothSocket;
	}
}
