/*
 * Shows one delivery-fee row with a range label, an editable amount and a currency label.
 * setDistribution stores the bean, a count and the currency name, then rebuilds the row. The
 * amount field takes focus at build time only when the count is 0. A tap anywhere on the row
 * focuses the amount, a text watcher trims input to two decimal places, and getDistribution reads
 * the amount back.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.SetDistributionBean;

import com.dalrolin.sj.R;

/**
 * 点击自定义view-配送信息
 */

public class SetDistributionView extends LinearLayout {
    private Context mContext;
    private TextView distributionTv, moneyTv;
    private EditText distributionEt;
    private LinearLayout distributionLLay;
    private SetDistributionBean.MsgBean bean = new SetDistributionBean.MsgBean();
    /**
     * Decides focus at build time: 0 makes the amount field request focus, and any other value
     * leaves focus alone.
     */
    private int count = 0;
    private String moneyname;

    public SetDistributionView(Context context) {
        this(context, null);
    }

    public SetDistributionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setDistribution(SetDistributionBean.MsgBean bean, int count,String moneyname) {
        this.bean = bean;
        this.count = count;
        this.moneyname = moneyname;
        addViewFormat();
    }


    public void addViewFormat() {
        removeAllViews();
        // The row is inflated fresh on each call, so listeners from an earlier build stay with the
        // row that removeAllViews discarded.
        View item_view = LayoutInflater.from(mContext).inflate(R.layout.item_set_distribution, null);
        distributionEt = item_view.findViewById(R.id.et_distribution);
        distributionTv = item_view.findViewById(R.id.tv_distribution);
        distributionLLay = item_view.findViewById(R.id.llay_distribution);
        moneyTv = item_view.findViewById(R.id.tv_money);


        distributionEt.setText(bean.getCost());
        distributionTv.setText(bean.getRange());
        // Puts the caret after the prefilled cost, for example after "5.00" at index 4.
        distributionEt.setSelection(bean.getCost().length());
        moneyTv.setText(moneyname);

        if (count == 0) {
            distributionEt.setFocusable(true);
            distributionEt.setFocusableInTouchMode(true);
            distributionEt.requestFocus();
            distributionEt.findFocus();
            distributionEt.setSelection(bean.getCost().length());

        }

        // Tapping anywhere on the row moves focus into the amount field, with the caret after the
        // text it holds now.
        distributionLLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                distributionEt.setFocusable(true);
                distributionEt.setFocusableInTouchMode(true);
                distributionEt.requestFocus();
                distributionEt.findFocus();
                distributionEt.setSelection(distributionEt.getText().length());
            }
        });

        distributionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // Only a dot that follows at least one character is checked; text that starts with
                // a dot is left as typed.
                if (posDot > 0) {
                    if (temp.length() - posDot - 1 > 2) {
                        // Removes the character right after the second decimal. The deletion runs
                        // this callback again, so "1.23456" loses one digit per pass ("1.2356",
                        // "1.236", "1.23"), and the toast shows on each pass.
                        edt.delete(posDot + 3, posDot + 4);
                        Toast.makeText(mContext, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(item_view, params);

    }

    /**
     * Returns null for a hidden (GONE) row, "0" for a blank or whitespace-only amount, and
     * otherwise the trimmed text, so " 6.5 " gives "6.5".
     */
    public String getDistribution() {
        if (this.getVisibility()==GONE)
        {
            return null;
        }else {
            String disAmount = distributionEt.getText().toString().trim();
            if (disAmount.equals("")) {
                disAmount = "0";
            }
            return disAmount;
        }
    }


}
