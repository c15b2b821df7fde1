// Stand-in for the platform's notice (push) server that brings new orders to the shop's app.
// The app's GhNoticeService keeps one socket to it (address: start_notice_server in
// src/main/res/values/start.xml). One line each way: the app sends "login <uid> <username>", the
// server answers "ok" (or "fail <reason>" and closes), then writes each message the platform server
// queues (PlatformServer.notice: 下单提醒, 自动接单, 退款订单) as one JSON line
// {"title":…,"content":…,"task_extra":…}. Messages wait in the queue while no shop is connected.
package platform;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoticeServer {
	public static final int PORT = 8766;

	private final PlatformServer platform;
	private final List<PrintWriter> shops = new CopyOnWriteArrayList<>();
	private ServerSocket socket;

	NoticeServer(PlatformServer platform) {
		this.platform = platform;
	}

	public void start(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::accept, "notice-accept");
		daemon(this::dispatch, "notice-dispatch");
	}

	/** Shops logged in now. */
	public int connected() {
		return shops.size();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				daemon(() -> serve(s), "notice-shop");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		PrintWriter out = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
			String[] login = String.valueOf(in.readLine()).split(" ");
			JsonObject member = login.length == 3 && login[0].equals("login") ? platform.find("members", "uid", login[1]) : null;
			if (member == null || !member.get("username").getAsString().equals(login[2])
					|| !member.get("group").getAsString().equals("3")) {
				out.println("fail 不是商家账号");
				s.close();
				return;
			}
			out.println("ok");
			synchronized (shops) {
				shops.add(out);
				shops.notifyAll();
			}
			while (in.readLine() != null) {
				// the app sends nothing more; the line ends when it logs out or goes away
			}
		} catch (IOException e) {
			// the shop went away
		} finally {
			shops.remove(out);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void dispatch() {
		try {
			while (true) {
				synchronized (shops) {
					while (shops.isEmpty()) {
						shops.wait();
					}
				}
				// a message leaves the queue only once a shop has it
				JsonObject m = platform.notices.peek();
				if (m == null || shops.isEmpty()) {
					Thread.sleep(50);
					continue;
				}
				for (PrintWriter shop : shops) {
					shop.println(m.toString());
				}
				platform.notices.remove(m);
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}
}
