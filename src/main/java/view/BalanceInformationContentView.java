/*
 * Renders one name/content line of a balance detail list from a string map. setFormat replaces the
 * map and rebuilds the row, reading the keys "name" and "content". The map must hold both keys,
 * since a missing key yields null and calling toString on it throws.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolin.sj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 余额信息明细
 */

public class BalanceInformationContentView extends LinearLayout {
    private TextView nameTv, contentTv;
    private Map<String, String> map = new HashMap<>();
    private Context mContext;

    public BalanceInformationContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(Map<String, String> map) {
        this.map = map;
        addViewFormat();
    }

    public void addViewFormat() {
        // Removing the children first means repeated setFormat calls leave exactly one inflated
        // row.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_balace_information_content, null);
        nameTv = (TextView) view.findViewById(R.id.tv_name);
        contentTv = (TextView) view.findViewById(R.id.tv_content);
        nameTv.setText(map.get("name").toString());
        contentTv.setText(map.get("content").toString());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    public BalanceInformationContentView(Context context) {
        this(context, null);
    }

}
