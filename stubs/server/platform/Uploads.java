// Stand-in for the platform's web server: multipart/form-data uploads (the app's okhttputils posts)
// and the pictures they store, kept in the data as "uploads" rows {path, type, data (base64)} and
// served back at their path, as the platform serves its pictures (MyApp.ImgUrl(path)).
package platform;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

class Uploads {
	/** Reads a multipart/form-data body into req: text parts to params, file parts to files. False for other bodies. */
	static boolean parse(String contentType, byte[] body, PlatformServer.Req req) {
		if (contentType == null || !contentType.startsWith("multipart/form-data")) {
			return false;
		}
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return true;
		}
		String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
		// ISO-8859-1 keeps one char per byte, so the parts can be cut as text and turned back into bytes
		String all = new String(body, StandardCharsets.ISO_8859_1);
		int at = all.indexOf(boundary);
		while (at >= 0) {
			int start = at + boundary.length();
			if (all.startsWith("--", start)) {
				break; // closing boundary
			}
			int next = all.indexOf("\r\n" + boundary, start);
			int headEnd = all.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = all.substring(start, headEnd);
			byte[] content = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = attribute(head, "name");
			if (name != null) {
				if (attribute(head, "filename") != null || head.toLowerCase().contains("content-type:")) {
					req.files.put(name, content);
				} else {
					req.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next + 2;
		}
		return true;
	}

	private static String attribute(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			return null;
		}
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	/** The image type of a picture's bytes (PNG, JPEG, GIF), or null if they are no picture. */
	static String imageType(byte[] data) {
		if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
			return "png";
		}
		if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
			return "jpeg";
		}
		if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
			return "gif";
		}
		return null;
	}

	/** Keeps a picture under dir and answers its path. */
	static String store(PlatformServer s, String dir, byte[] data, String imageType) {
		String path = "/upload/" + dir + "/" + s.newId() + "." + (imageType.equals("jpeg") ? "jpg" : imageType);
		JsonObject row = new JsonObject();
		row.addProperty("path", path);
		row.addProperty("type", "image/" + imageType);
		row.addProperty("data", Base64.getEncoder().encodeToString(data));
		s.table("uploads").add(row);
		return path;
	}

	/** Answers a GET of a stored picture; false for every other request. */
	static boolean serve(PlatformServer s, HttpExchange ex) throws IOException {
		JsonObject row;
		synchronized (s) {
			row = s.find("uploads", "path", ex.getRequestURI().getPath());
		}
		if (row == null) {
			return false;
		}
		byte[] out = Base64.getDecoder().decode(row.get("data").getAsString());
		ex.getResponseHeaders().set("Content-Type", row.get("type").getAsString());
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
		return true;
	}
}
