/*
 * Shows a two-tab shop promotion screen where a create tab and a list tab swap their fragments
 * inside R.id.activity_content by hiding the current fragment and showing the other, never
 * replacing it. Each tab header has a label and an indicator view. changeTop dims both tabs before
 * the chosen one is enlarged to 16sp, coloured white and given its indicator. onCreate must assign
 * manager before initView, because initView already commits the list fragment as a hidden child;
 * the create fragment is then shown first. Other code can switch this screen to the list tab, with
 * a text payload, through the static handler.
 */
package com.dalrolin.sj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fragment.ActivityCreateFragment;
import fragment.ActivityListFragment;

/**
 * 店铺推广
 */
public class PromotionActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImv;

	/**
	 * 发起活动
	 */
	private RelativeLayout activityCreateRlay;
	private TextView activityCreateTv;
	private View activityCreateView;

	/**
	 * 活动列表
	 */
	private RelativeLayout activityListRlay;
	private TextView activityListTv;
	private View activityListView;

	private FragmentManager manager;

	/**
	 * Fragment currently on screen; it starts as a placeholder that was never added, so the first
	 * showFragment call has something to hide.
	 */
	private Fragment mContent = new Fragment();

	private ActivityCreateFragment createFragment = new ActivityCreateFragment();

	private ActivityListFragment listFragment = new ActivityListFragment();

	/**
	 * Static so other classes can post to this screen; it is null until onCreate runs and is
	 * reassigned by each new instance.
	 */
	public static Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);

		manager = getSupportFragmentManager();
		initView();
		initLiner();

		initFragment();

		/**
		 * 切换到活动列表并加载指定数据
		 */
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only what 0 is acted on. It selects the list tab and passes msg.obj as text to
				// the list fragment, so a null obj arrives as "null".
				if (msg.what == 0) {
					changeTop();
					activityListView.setVisibility(View.VISIBLE);
					activityListTv.setTextSize(16);
					activityListTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.white));

					if (listFragment == null) {
						listFragment = new ActivityListFragment();
					}
					showFragment(listFragment);
					listFragment.setData("" + msg.obj);
				}
				return false;
			}
		});
	}

	private void initLiner() {
		backImv.setOnClickListener(this);
		activityCreateRlay.setOnClickListener(this);
		activityListRlay.setOnClickListener(this);
	}

	private void initFragment() {
		if (createFragment == null) {
			createFragment = new ActivityCreateFragment();
		}
		showFragment(createFragment);
	}

	private void showFragment(Fragment fragment) {
		// Skipping the fragment already shown means tapping the active tab again commits no
		// transaction.
		if (mContent != fragment) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(mContent);
			mContent = fragment;
			// The list fragment was added hidden in initView, so it always takes the show branch;
			// the create fragment is added the first time it is shown.
			if (!fragment.isAdded()) { // 先判断是否被add过


				transaction.add(R.id.activity_content, fragment).show(fragment).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.show(fragment).commit(); // 隐藏当前的fragment，显示下一个
			}
		}

	}

	private void initView() {
		backImv = (ImageView)findViewById(R.id.imv_back);
		activityCreateRlay = (RelativeLayout)findViewById(R.id.rlay_activity_create);
		activityCreateTv = (TextView) findViewById(R.id.tv_activity_create);
		activityCreateView = findViewById(R.id.view_activity_create);
		activityListRlay = (RelativeLayout)findViewById(R.id.rlay_activity_list);
		activityListTv = (TextView) findViewById(R.id.tv_activity_list);
		activityListView = findViewById(R.id.view_activity_list);

		// The list fragment is added here but kept hidden, so later switches to it only need to
		// show it.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.activity_content, listFragment).hide(listFragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imv_back :
				finish();
				break;
			case R.id.rlay_activity_create :
				changeTop();
				activityCreateTv.setTextSize(16);
				activityCreateView.setVisibility(View.VISIBLE);
				activityCreateTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.white));

				if (createFragment == null) {
					createFragment = new ActivityCreateFragment();
				}
				showFragment(createFragment);
				break;
			case R.id.rlay_activity_list :
				changeTop();
				activityListView.setVisibility(View.VISIBLE);
				activityListTv.setTextSize(16);
				activityListTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.white));

				if (listFragment == null) {
					listFragment = new ActivityListFragment();
				}
				showFragment(listFragment);
				// Tapping the list tab always reloads it with the fixed argument "2", whereas the
				// handler passes the caller's value.
				listFragment.setData("2");
				break;
		}
	}

	/**
	 * Resets both tabs to the unselected look: indicators gone, 14sp text, activity colour.
	 * Callers then highlight exactly one tab.
	 */
	private void changeTop() {
		activityCreateView.setVisibility(View.GONE);
		activityListView.setVisibility(View.GONE);
		activityCreateTv.setTextSize(14);
		activityListTv.setTextSize(14);

		activityCreateTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.activity));
		activityListTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.activity));
	}
}
