// Stand-in for the platform's web server: the start area's actions (merchant login, device token,
// refund count, logout, the app's update check), and the notice server stand-in it starts.
package platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static platform.PlatformServer.str;

public class Start {
	/** The notice server stand-in, on 127.0.0.1:NoticeServer.PORT while the platform server lives. */
	public static NoticeServer noticeServer;

	static void register(PlatformServer s) {
		s.seed("start-seed.json");
		// an account logs in with its name and password, before it has a uid
		Common.OPEN.add("applogin");

		// merchant login: uname + pwd; binds the device token it brings
		s.on("applogin", req -> {
			JsonObject m = s.find("members", "username", req.get("uname"));
			if (m == null || !m.get("password").getAsString().equals(req.get("pwd"))) {
				return PlatformServer.fail("账号或密码错误");
			}
			bindToken(m, req);
			JsonObject user = m.deepCopy();
			user.remove("password");
			return PlatformServer.ok(user);
		});
		// binds the device token (userid, devicetype) to the logged-in merchant
		s.on("appbaidu", req -> {
			bindToken(s.merchant(req), req);
			return PlatformServer.ok("绑定成功");
		});
		// refund requests waiting for the shop (orders of the orders area, is_reback "4")
		s.on("getrebackordercount", req -> {
			String shopid = s.merchant(req).get("shopid").getAsString();
			int n = 0;
			for (JsonElement e : s.table("orders")) {
				JsonObject o = e.getAsJsonObject();
				if (str(o, "shopid").equals(shopid) && str(o, "is_reback").equals("4")) {
					n++;
				}
			}
			return PlatformServer.ok(n);
		});
		// logout: the device token no longer receives the shop's messages
		s.on("shoploginout", req -> {
			JsonObject m = s.merchant(req);
			m.addProperty("devicetoken", "");
			m.addProperty("devicetype", "");
			return PlatformServer.ok("退出成功");
		});
		// the newest version of the merchant app
		s.on("appversion", req -> PlatformServer.ok(s.db.getAsJsonObject("appversion")));

		noticeServer = new NoticeServer(s);
		try {
			noticeServer.start(NoticeServer.PORT);
		} catch (IOException e) {
			System.err.println("notice server stand-in not started: " + e);
		}
	}

	private static void bindToken(JsonObject m, PlatformServer.Req req) {
		m.addProperty("devicetoken", req.get("userid"));
		m.addProperty("devicetype", req.get("devicetype"));
	}
}
