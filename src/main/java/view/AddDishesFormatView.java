/*
 * Shows one editable spec row, with price, number and standard text, inside the add-dish screen
 * and reads it back as a DishesAddBean. setFormat stores a bean and inflates a fresh row filled
 * from it. The minus icon hides the row and lowers the activity's formatNum; when that count
 * reaches zero, it restores the activity's empty-state views. getBean skips hidden rows, so a
 * removed row drops out of the returned data while its view stays in the parent.
 */
package view;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesAddBean;

import com.dalrolin.sj.DishesAddActivity;
import com.dalrolin.sj.R;

/**
 * 添加商品规格
 */

public class AddDishesFormatView extends LinearLayout {
    public EditText priceTv, numTv;
    private TextView standardTv;
    private ImageView priceMinusImv;
    /**
     * The default bean is replaced by setFormat; its id is copied into every bean that getBean
     * returns.
     */
    private DishesAddBean bean = new DishesAddBean();
    private DishesAddActivity mContext;

    public AddDishesFormatView(DishesAddActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(DishesAddBean bean) {
        this.bean = bean;
        addViewFormat();
    }

    public void addViewFormat() {
        // Clearing first keeps a single row when setFormat is called again on the same view.
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_add_standard, null);
        priceTv = (EditText) view.findViewById(R.id.tv_shop_price);
        numTv = (EditText) view.findViewById(R.id.tv_shop_num);
        standardTv = (TextView) view.findViewById(R.id.tv_shop_standard);
        priceMinusImv = (ImageView) view.findViewById(R.id.imv_shop_price_minus);
        standardTv.setText(bean.getStandard());
        priceTv.setText(bean.getPrice());
        numTv.setText(bean.getNum());
        // setSelection puts the cursor after the text; the null check keeps length() from being
        // called on a missing price.
        if (bean.getPrice() != null) {
            priceTv.setSelection(bean.getPrice().length());
        }
        if (bean.getNum() != null) {
            numTv.setSelection(bean.getNum().length());
        }
        priceMinusImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap lowers the activity's formatNum; only the tap that brings it to exactly
                // zero switches the activity back to its no-spec layout.
                mContext.formatNum--;
                if (mContext.formatNum == 0) {
                    mContext.notAddLlay.setVisibility(View.VISIBLE);
                    mContext.splitView.setVisibility(View.VISIBLE);
                    mContext.batchSettingTv.setVisibility(View.GONE);
                }
                setVisibility(View.GONE);
            }
        });
        priceTv.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            /** 限制最多两位小数 */
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                // Example: "12.345" has posDot 2 and length 6, so 6-2-1 = 3 decimals, and deleting
                // index 5 leaves "12.34". A leading dot (posDot 0) or no dot (-1) returns early.
                // The delete re-enters this watcher, so pasted longer decimals are trimmed one
                // character per pass.
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                    Toast.makeText(mContext, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }

        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);
    }

    public AddDishesFormatView(DishesAddActivity context) {
        this(context, null);
    }

    public DishesAddBean getBean() {
        DishesAddBean bean = null;
        // Returns null for a hidden row or for a row whose three fields are all blank after
        // trimming. Any single filled field produces a bean carrying the id of the bean given to
        // setFormat.
        if (getVisibility() != View.GONE) {
            String price = priceTv.getText().toString().trim();
            String format = standardTv.getText().toString().trim();
            String num = numTv.getText().toString().trim();
            if (!TextUtils.isEmpty(price) || !TextUtils.isEmpty(format) || !TextUtils.isEmpty(num)) {
                bean = new DishesAddBean();
                bean.setPrice(price);
                bean.setNum(num);
                bean.setStandard(format);
                bean.setId(this.bean.getId());
            }
        }
        return bean;
    }
}
