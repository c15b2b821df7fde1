/*
 * Confirms a finished payment by showing the amount and method passed as the payPrice and
 * payMethod extras, then offers two ways on. initView must look up the views before initData fills
 * them and initLiner attaches this activity as their click listener. Either choice starts the next
 * screen and closes this one, so pressing back there does not return here.
 */
package com.dalrolin.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbetec.order.OrderlistActivity;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener{

    private TextView payPriceTv, payMethodTv, newOrderTv, orderDetailTv;
    private View top;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initView();
        setHeadView();
        initData();
        initLiner();
    }

    private void setHeadView() {
        setHeaderTitle(top, "支付成功");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        intent = getIntent();
        String price = intent.getStringExtra("payPrice");
        // The payment screen passes labels such as ￥12.50 that already carry the sign; a bare
        // amount like 12.50 gets it added.
        if (price.contains("￥")) {
            payPriceTv.setText(price);
        } else {
            payPriceTv.setText("￥"+price);
        }

        payMethodTv.setText(intent.getStringExtra("payMethod"));
    }

    private void initLiner() {
        newOrderTv.setOnClickListener(this);
        orderDetailTv.setOnClickListener(this);
    }

    private void initView() {
        top = findViewById(R.id.top);
        payPriceTv = (TextView) findViewById(R.id.tv_pay_price);
        payMethodTv = (TextView) findViewById(R.id.tv_pay_method);
        newOrderTv = (TextView) findViewById(R.id.tv_new_order);
        orderDetailTv = (TextView) findViewById(R.id.tv_order_detail);
    }

    @Override
    public void onClick(View v) {
        // One intent serves both buttons; the switch only sets its target and extras before
        // starting it and finishing this screen.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.tv_new_order://新增订单
                // Shop id and name come from the caigou preferences and default to empty strings
                // when absent.
                SharedPreferences sp = getSharedPreferences("caigou", MODE_PRIVATE);
                intent.setClass(this, ShopOrderDishesActivity22.class);
                intent.putExtra("shopid",sp.getString("shopid", ""));//店铺Id
                intent.putExtra("shopname",sp.getString("shopname", ""));//店铺名称
                startActivity(intent);
                finish();
                break;
            case R.id.tv_order_detail://订单详情
                intent.setClass(this, OrderlistActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
