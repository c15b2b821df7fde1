/*
 * Shows an order's shop, buyer and dispatcher positions as markers on an AMap 2D map and lets the
 * user reload them from the server. onCreate reads the order id, a serialized coordinate bean, the
 * send type and a display type from the launching Intent, then builds the views and map. When the
 * map reports it has loaded, onMapLoaded centres the camera on the shop and calls getLocation to
 * place markers from the shared mapBean. Tapping the dispatcher text shows a loading dialog and,
 * two seconds later, getLatLng fetches fresh coordinates. Its callback replaces mapBean and
 * signals the handler, which removes the old markers and runs getLocation again.
 */
package com.dalrolin.sj;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bean.OrderMapBean;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.ToastUtil;

public class OrderMapActivity extends BaseActivity implements
        AMap.OnMapLoadedListener {
    /**
     * Message codes that getLatLng's callback sends to handler; each value selects one case in
     * handleMessage.
     */
    private final static int ERROR = 0;
    private final static int SUCCESS = 1;
    private final static int NETWORK_ERROR = 2;

    private Context context;
    private String orderId = "";
    private String sendType = "";
    private MapView mapView;
    private AMap aMap;
    private View top;
    /**
     * Rebuilt from mapBean on every getLocation call; a field stays at its previous value, or
     * null, when its coordinate strings do not parse.
     */
    private LatLng shopLatLng, userLatLng, dispatcherLatLng;

    /**
     * Kept so the SUCCESS branch can remove the markers from the last draw before getLocation adds
     * new ones; the null checks there cover a marker that was never added.
     */
    private Marker markerShop, markerUser, markerDispatcher;
    private TextView dispatcherTv;
    private AlertDialog dialog;
    /**
     * Replaced in onCreate by the Intent extra and later by each successful server response;
     * getLocation always reads whichever bean is current.
     */
    private OrderMapBean.MsgBean mapBean = new OrderMapBean.MsgBean();
    /**
     * The option objects are reused across reloads; getLocation overwrites position and icon each
     * time before calling addMarker.
     */
    private MarkerOptions optionShop = new MarkerOptions(),
            optionUser = new MarkerOptions(),
            optionDispatcher = new MarkerOptions();

    /**
     * Compared with "normal" in getLocation to decide whether a missing dispatcher position shows
     * a toast; onCreate replaces this default with the Intent extra.
     */
    private String type = "normal";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_map);
        myApp = (MyApp) getApplicationContext();
        context = this;
        orderId = getIntent().getStringExtra("orderId");
        mapBean = (OrderMapBean.MsgBean) getIntent().getSerializableExtra("map");
        sendType = getIntent().getStringExtra("sendType");
        type = getIntent().getStringExtra("type");
        // Order matters: initView assigns top and mapView, which setHeadView and initMap then use.
        initView();
        setHeadView();
        initMap(savedInstanceState);

    }

    private void setHeadView() {
        setHeaderTitle(top, "查看位置");
        setHeaderLeftImage(top, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    private void initView() {
        // Shown on each dispatcher tap and cancelled only in the SUCCESS branch of handler.
        dialog = new AlertDialog.Builder(context).setTitle("加载位置").setMessage("加载中。。。").create();
        mapView = (MapView) findViewById(R.id.map_view);
        dispatcherTv = (TextView) findViewById(R.id.tv_dispatcher);
        top = findViewById(R.id.top);

        dispatcherTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // The request starts 2000 ms after the tap, posted on the same handler that later
                // receives its result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatLng();

                    }
                }, 2000);
            }
        });
    }

    /**
     * mapView.onCreate must get the saved bundle before getMap is used; the registered listener
     * later calls onMapLoaded, which draws the first markers.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        // Keeps an existing map instead of fetching it again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mapView.setSelected(true);
        }
        aMap.setOnMapLoadedListener(this);


    }

    /**
     * The MapView needs each Activity lifecycle callback forwarded to it (create, resume, pause,
     * save state, destroy) to manage its rendering and saved state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // The camera moves only when both shop strings parse as doubles; otherwise a toast
        // appears, but getLocation still runs so buyer and dispatcher markers can show.
        if (JudgeNum.isDouble(mapBean.getShoplat()) && JudgeNum.isDouble(mapBean.getShoplng())) {
            shopLatLng = new LatLng(Double.parseDouble(mapBean.getShoplat()),
                    Double.parseDouble(mapBean.getShoplng()));
            // 放大的操作
            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            // newLatLngZoom centres on the shop at level 13 in one update; the zoomTo above it
            // sets the same level first.
            CameraUpdate moveCity = CameraUpdateFactory
                    .newLatLngZoom(shopLatLng, 13);
            aMap.moveCamera(moveCity);
        } else {
            ToastUtil.showToastByThread(context, "定位失败请稍后重试或联系平台");
        }

        getLocation();
    }

    private void getLocation() {
        // Each of the three positions is checked on its own: a bad pair only shows its toast and
        // skips its marker, leaving the others drawn.
        if (JudgeNum.isDouble(mapBean.getShoplat()) && JudgeNum.isDouble(mapBean.getShoplng())) {
            shopLatLng = new LatLng(Double.parseDouble(mapBean.getShoplat()),
                    Double.parseDouble(mapBean.getShoplng()));
            optionShop.position(shopLatLng);
            optionShop.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.marker_shop)));
            markerShop = aMap.addMarker(optionShop);
            markerShop.showInfoWindow();
        } else {
            ToastUtil.showToastByThread(context, "商家位置获取失败,请稍后重试或联系平台");

        }


        if (JudgeNum.isDouble(mapBean.getBuyerlat()) && JudgeNum.isDouble(mapBean.getBuyerlng())) {
            userLatLng = new LatLng(Double.parseDouble(mapBean.getBuyerlat()),
                    Double.parseDouble(mapBean.getBuyerlng()));

            optionUser.position(userLatLng);
            optionUser.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.marker_user)));
            markerUser = aMap.addMarker(optionUser);
            markerUser.showInfoWindow();
        } else {
            ToastUtil.showToastByThread(context, "用户位置获取失败,请稍后重试或联系平台");

        }
        // When sendType is "1" no dispatcher marker is drawn and no toast is shown; for any other
        // value the dispatcher coordinates are checked.
        if (!sendType.equals("1")) {
            if (JudgeNum.isDouble(mapBean.getPsylat()) && JudgeNum.isDouble(mapBean.getPsylng())) {
                dispatcherLatLng = new LatLng(Double.parseDouble(mapBean.getPsylat()),
                        Double.parseDouble(mapBean.getPsylng()));
                optionDispatcher.position(dispatcherLatLng);
                optionDispatcher.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.marker_dispatcher)));
                markerDispatcher = aMap.addMarker(optionDispatcher);
                markerDispatcher.showInfoWindow();
            } else {
                // With no usable dispatcher coordinates, the toast appears only when type is
                // "normal".
                if (type.equals("normal")) {
                    ToastUtil.showToastByThread(context, "配送员未接单");
                }

            }

        }


    }

    private void getLatLng() {

        // The order id and account go in the query string, while the password travels separately
        // as the "pwd" entry in paramsMap.
        String url = myApp.getWebConfig() +
                "/index.php?ctrl=app&action=orderlocationinfo&uid=" + account +
                "&datatype=json&orderid=" + orderId;

        Log.e("url-map", url);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("pwd", password);
        RequestManager.getInstance(context).requestAsyn(url, 0, paramsMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObjet = new JSONObject(result.toString());
                    // Success only when "error" is the string "false": the "msg" object is parsed
                    // by Gson into a new bean that replaces mapBean before SUCCESS is sent, so
                    // getLocation reads the new values. Otherwise "msg" is passed in message.obj
                    // for the ERROR toast.
                    if (jsonObjet.getString("error").equals("false")) {
                        JSONObject msgObjet = jsonObjet.getJSONObject("msg");
                        Gson gson = new Gson();
                        mapBean = gson.fromJson(msgObjet.toString(), OrderMapBean.MsgBean.class);
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = jsonObjet.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }

        });


    }

    /**
     * Created with the activity on the main thread, so dialog and marker changes made here run on
     * the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {


            switch (msg.what) {
                case ERROR:
                    // Concatenating with "" turns msg.obj into text; a null object shows as
                    // "null".
                    ToastUtil.showToastByThread(context, ""
                            + msg.obj);
                    break;

                case SUCCESS: {
                    dialog.cancel();
                    if (markerShop != null) {
                        markerShop.remove();
                    }
                    if (markerUser != null) {
                        markerUser.remove();

                    }
                    if (markerDispatcher != null) {
                        markerDispatcher.remove();
                    }

                    getLocation();


                }
                break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });


}
