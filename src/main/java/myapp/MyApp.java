/*
 * Application subclass that holds app-wide state. onCreate stores the running instance in a static
 * field and sets up the shared ImageLoader with its default configuration. The static ImgUrl
 * reaches the platform address through that stored instance.
 */
package myapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dalrolin.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MyApp extends Application {
	//请求接口版本号
	public static String Codeversion = "1";
	/**
	 * Built once when the class loads, so with Codeversion "1" it is "sjandroid1"; changing
	 * Codeversion later does not update it.
	 */
	public static String RequestVersion = "sjandroid" + Codeversion;
	private static MyApp instance = null;
	private static Activity mainActivity = null;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();
	public String moneysign = "￥";
	public String moneyname = "元";

	@Override
	public void onCreate() {
		super.onCreate();
		// ImgUrl reads this static to call getWebConfig.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	//平台接口地址,见 res/values/strings.xml 的 web_config
	public String getWebConfig() {
		return getString(R.string.web_config);
	}

	public ArrayList<Activity> getActivity() {
		return activityList;
	}

	public String getAppname() {
		return getString(R.string.app_name);
	}

	public String getMoneysign() {
		return moneysign;
	}

	//图片地址:相对路径补全为平台地址
	public static String ImgUrl(String img) {
		// Null, empty and absolute http(s) addresses come back unchanged.
		if (img == null || img.equals("") || img.startsWith("http")) {
			return img;
		}
		// A slash is added only when missing. For example, "img/a.png" and "/img/a.png" both
		// become the web_config value followed by "/img/a.png".
		return instance.getWebConfig() + (img.startsWith("/") ? "" : "/") + img;
	}

	public static void setMainActivity(Activity activity) {
		mainActivity = activity;
	}

	//推送重新初始化:本机没有厂商推送,通知走 GhNoticeService
	public static void reInitPush(Context context) {
	}
}
