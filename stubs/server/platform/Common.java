// Stand-in for the platform's web server: actions that belong to no one area (agreement pages).
package platform;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class Common {
	/** Actions answered without a merchant login. */
	static final Set<String> OPEN = new HashSet<>(Arrays.asList("getonesingle"));

	static void register(PlatformServer s) {
		// a single page of the platform (agreements), by type
		s.on("getonesingle", req -> {
			JsonObject page = s.find("singles", "type", req.get("type"));
			return page == null ? PlatformServer.fail("无此页面") : PlatformServer.ok(page);
		});
	}
}
