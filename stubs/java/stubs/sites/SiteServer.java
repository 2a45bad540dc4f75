/*
 * Stand-in for the comic sites the app reads (久久漫畫 dm.99manga.com, 九九漫畫網 www.99comic.com,
 * 99770漫畫 mh.99770.cc, KuKu動漫 comic.kukudm.com, DM5動漫屋 www.dm5.com) and for the update
 * server (update-server.example): one HTTP server on 127.0.0.1:80, and https on 443 with the key of
 * the JVM's trust store (made by the build), reached through the host names that stubs/hosts points
 * at this machine. Every page is built from CATALOGUE below, in the form
 * the app's regexps and parsers read, in GBK like the sites.
 */
package stubs.sites;

import com.github.stuxuhai.jpinyin.ChineseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SiteServer implements HttpHandler {

	public static final String HOST_99MANGA = "dm.99manga.com";
	public static final String HOST_99COMIC = "www.99comic.com";
	public static final String HOST_99770 = "mh.99770.cc";
	public static final String HOST_KUKU = "comic.kukudm.com";
	public static final String HOST_DM5 = "www.dm5.com";
	public static final String HOST_UPDATE = "update-server.example";

	/**
	 * Host, comic id, name, tags, volumes, pages per volume. Tags: hot, updated, new (the list
	 * tabs). On KuKu the one capital letter is the comic's index letter, listed on the pages of
	 * type id 11 + its place in A to Z (H: comictype/18_P.htm). On DM5 the words are the category
	 * tabs (manhua-WORD/) and "updated" lists every comic; a comic's id is its slug and its volume
	 * ids (cid) are 10000 + row * 100 + volume, the row counted from 1 among the DM5 comics.
	 */
	public static final String[][] CATALOGUE = {
		{HOST_99MANGA, "1", "海賊王", "hot updated", "3", "4"},
		{HOST_99MANGA, "2", "火影忍者", "hot", "2", "3"},
		{HOST_99MANGA, "3", "灌篮高手", "updated", "2", "3"},
		{HOST_99MANGA, "4", "名偵探柯南", "", "2", "3"},
		{HOST_99COMIC, "11", "死神", "hot", "2", "3"},
		{HOST_99COMIC, "12", "銀魂", "hot updated", "3", "3"},
		{HOST_99COMIC, "13", "钢之炼金术师", "updated", "2", "3"},
		{HOST_99COMIC, "14", "棋魂", "", "2", "3"},
		{HOST_99770, "21", "獵人", "hot", "2", "3"},
		{HOST_99770, "22", "犬夜叉", "hot updated", "2", "3"},
		{HOST_99770, "23", "网球王子", "updated", "2", "3"},
		{HOST_99770, "24", "數碼寶貝", "", "2", "3"},
		{HOST_KUKU, "31", "火影忍者", "H hot", "2", "3"},
		{HOST_KUKU, "32", "海贼王", "H hot updated", "2", "4"},
		{HOST_KUKU, "33", "黑執事", "H updated", "2", "3"},
		{HOST_KUKU, "34", "花样男子", "H new", "2", "3"},
		{HOST_KUKU, "35", "滑頭鬼之孫", "H new", "2", "3"},
		{HOST_KUKU, "36", "死神", "S hot", "2", "3"},
		{HOST_KUKU, "37", "銀魂", "Y", "2", "3"},
		{HOST_DM5, "huoyingrenzhe", "火影忍者", "shaonianrexue", "2", "3"},
		{HOST_DM5, "haizeiwang", "海賊王", "shaonianrexue", "3", "4"},
		{HOST_DM5, "huayangnanzi", "花样男子", "shaonvaiqing", "2", "3"},
		{HOST_DM5, "fengyun", "風雲", "wuxiagedou", "2", "3"},
		{HOST_DM5, "gangzhilianjinshushi", "鋼之鍊金術師", "kehuanmohuan", "2", "3"},
		{HOST_DM5, "mingzhentankenan", "名侦探柯南", "zhentantuili", "2", "3"},
	};

	/** KuKu index pages list this many comics each; the page after the last one is empty. */
	public static final int KUKU_PER_PAGE = 2;

	private static final String[] DM5_TABS = {"updated", "shaonianrexue", "shaonvaiqing",
			"wuxiagedou", "kehuanmohuan", "zhentantuili"};
	private static final String[] KUKU_SERVERS = {"server", "m2007", "m200911d", "m201001d"};
	private static final String VERSION_PROPERTY = "stubs.update.versionCode";

	private static HttpServer sServer;

	/** Starts listening on 127.0.0.1:80 and 443 unless this JVM already does. */
	public static synchronized void start() {
		if (sServer != null)
			return;
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new SiteServer());
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			sServer = server;
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls));
			secure.createContext("/", new SiteServer());
			secure.setExecutor(server.getExecutor());
			secure.start();
		} catch (BindException e) {
			// Already listening, started from another class loader of this JVM (a test sandbox).
		} catch (IOException | GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	/** The versionCode update-comic.xml announces (default 1, the manifest's own). */
	public static void setUpdateVersionCode(int versionCode) {
		System.setProperty(VERSION_PROPERTY, String.valueOf(versionCode));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "").toLowerCase();
		// The app joins "http://host/" with paths that start with a slash, so slashes are folded.
		String target = exchange.getRequestURI().toString();
		int q = target.indexOf('?');
		String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
		Map<String, String> query = new HashMap<String, String>();
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		byte[] body = null;
		String type = "text/html; charset=GBK";
		Matcher m = Pattern.compile(".*/([0-9]+)\\.(jpg|png)").matcher(path);
		// Any path ending in a number and .jpg or .png gets a picture drawn on the spot, on every
		// host and whether or not that comic, volume or page is in CATALOGUE. The sites serve
		// stored scanned pages instead. Here the number after the last slash sets how many white
		// squares the picture shows.
		if (m.matches()) {
			body = image(path, Integer.parseInt(m.group(1)), m.group(2));
			type = m.group(2).equals("png") ? "image/png" : "image/jpeg";
		} else if (host.equals(HOST_UPDATE)) {
			// The update server answers over https only.
			if (path.equals("/update-comic.xml") && exchange instanceof HttpsExchange) {
				body = updateXml().getBytes("UTF-8");
				type = "text/xml; charset=UTF-8";
			}
		} else {
			String page;
			if (host.equals(HOST_KUKU))
				page = kuku(path);
			else if (host.equals(HOST_DM5))
				page = dm5(path, query);
			else
				page = site99(host, path);
			if (page != null)
				body = page.getBytes("GBK");
			if (path.endsWith(".js") || path.endsWith(".ashx"))
				type = "application/x-javascript; charset=GBK";
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream os = exchange.getResponseBody();
			os.write(body);
			os.close();
		}
		exchange.close();
	}

	// ---------------------------------------------------------------- catalogue

	private static List<String[]> comics(String host, String tag) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] c : CATALOGUE) {
			if (c[0].equals(host) && (tag == null || (" " + c[3] + " ").contains(" " + tag + " ")))
				list.add(c);
		}
		return list;
	}

	private static String[] comic(String host, String id) {
		for (String[] c : comics(host, null)) {
			if (c[1].equals(id))
				return c;
		}
		return null;
	}

	private static int volumes(String[] c) {
		return Integer.parseInt(c[4]);
	}

	private static int pages(String[] c) {
		return Integer.parseInt(c[5]);
	}

	private static String html(String title, String body) {
		return "<html>\n<head><title>" + title + "</title></head>\n<body>\n" + body + "</body>\n</html>\n";
	}

	// ---------------------------------------------------------------- 99 family

	private static String site99(String host, String path) {
		String[] c;
		Matcher m;
		if (comics(host, null).isEmpty())
			return null;
		if (path.equals("/")) {
			String page = "<a href=\"/sitemap/\">全部漫画</a>\n<h2>热门漫画更新集</h2>\n" + list99(comics(host, "hot"));
			// On 99manga the hot section runs to the end of the page.
			if (!host.equals(HOST_99MANGA))
				page += "<h2>最近上架漫画部</h2>\n" + list99(comics(host, "updated")) + "<h2>随机漫画</h2>\n";
			return html(host, page);
		}
		if (path.equals("/comicupdate/"))
			return html(host, "<h2>最近更新漫画</h2>\n" + list99(comics(host, "updated")) + "<h2>热门漫画更新公告</h2>\n");
		if (path.equals("/sitemap/"))
			return html(host, "<h2>全部漫画</h2>\n" + list99(comics(host, null)));
		if (path.equals(host.equals(HOST_99MANGA) ? "/w/i.js" : "/x/i.js")) {
			return "var ServerList=new Array(2);\n"
					+ "// image servers\n"
					+ "ServerList[0]=\"http://" + host + "/s1\";\n"
					+ "ServerList[1]=\"http://" + host + "/s2\";\n";
		}
		String volDir = host.equals(HOST_99MANGA) ? "manga" : "manhua";
		m = Pattern.compile("/comic/([0-9]+)/?").matcher(path);
		if (m.matches() && (c = comic(host, m.group(1))) != null) {
			StringBuilder sb = new StringBuilder("<h1>" + c[2] + "</h1>\n<ul>\n");
			for (int v = 1; v <= volumes(c); v++) {
				sb.append("<li><a href=\"/" + volDir + "/" + c[1] + "/" + volId(c, v) + ".htm?s="
						+ (2 - v % 2) + "\">第" + v + "卷</a></li>\n");
			}
			return html(c[2], sb + "</ul>\n");
		}
		m = Pattern.compile("/" + volDir + "/([0-9]+)/([0-9]+)\\.htm").matcher(path);
		if (m.matches() && (c = comic(host, m.group(1))) != null && volume(c, m.group(2)) > 0) {
			StringBuilder sb = new StringBuilder();
			for (int p = 1; p <= pages(c); p++)
				sb.append(p > 1 ? "|" : "").append("/" + c[1] + "/" + m.group(2) + "/" + p + ".jpg");
			return html(c[2], "<script type=\"text/javascript\">\nvar PicListUrl = \"" + sb + "\";\n</script>\n");
		}
		return null;
	}

	private static String list99(List<String[]> list) {
		StringBuilder sb = new StringBuilder("<ul>\n");
		for (String[] c : list)
			sb.append("<li><a href=\"/comic/" + c[1] + "/\" target=\"_blank\">" + c[2] + "</a></li>\n");
		return sb + "</ul>\n";
	}

	private static int volId(String[] c, int volume) {
		return Integer.parseInt(c[1]) * 100 + volume;
	}

	/** The volume number of a 99 or KuKu volume id of this comic, or 0. */
	private static int volume(String[] c, String volId) {
		int v = Integer.parseInt(volId) - Integer.parseInt(c[1]) * 100;
		return (v >= 1 && v <= volumes(c)) ? v : 0;
	}

	// ---------------------------------------------------------------- KuKu

	private static String kuku(String path) {
		String[] c;
		Matcher m = Pattern.compile("/comictype/([0-9]+)_([0-9]+)\\.htm").matcher(path);
		if (m.matches()) {
			// Type ids 11 to 36 are the letters A to Z (kuku_az_value); other types list nothing.
			int type = Integer.parseInt(m.group(1));
			String letter = String.valueOf((char) ('A' + type - 11));
			List<String[]> all = (type >= 11 && type <= 36) ? comics(HOST_KUKU, letter) : new ArrayList<String[]>();
			int from = (Integer.parseInt(m.group(2)) - 1) * KUKU_PER_PAGE;
			StringBuilder sb = new StringBuilder("<div>广告</div>\n<div>本类漫画</div>\n");
			for (int i = Math.max(from, 0); i < all.size() && i < from + KUKU_PER_PAGE; i++)
				sb.append("<a href=\"/comiclist/" + all.get(i)[1] + "/index.htm\">" + all.get(i)[2] + "</a><br>\n");
			sb.append("<div>本类共" + all.size() + "部</div>\n");
			return html("KuKu動漫", "<div>热门漫画</div>\n" + listKuku(comics(HOST_KUKU, "hot"))
					+ "<div>更新漫画</div>\n" + listKuku(comics(HOST_KUKU, "updated"))
					+ "<div>新加入漫画</div>\n" + listKuku(comics(HOST_KUKU, "new")) + sb);
		}
		m = Pattern.compile("/comiclist/([0-9]+)/index\\.htm").matcher(path);
		if (m.matches() && (c = comic(HOST_KUKU, m.group(1))) != null) {
			StringBuilder sb = new StringBuilder("<h1>" + c[2] + "</h1>\n<dl>\n");
			for (int v = 1; v <= volumes(c); v++) {
				sb.append("<dd><A href='/comiclist/" + c[1] + "/" + volId(c, v) + "/1.htm' target='_blank'>"
						+ c[2] + " 第" + v + "卷</A></dd>\n");
			}
			return html(c[2], sb + "</dl>\n");
		}
		m = Pattern.compile("/comiclist/([0-9]+)/([0-9]+)/([0-9]+)\\.htm").matcher(path);
		if (m.matches() && (c = comic(HOST_KUKU, m.group(1))) != null && volume(c, m.group(2)) > 0) {
			int p = Integer.parseInt(m.group(3));
			if (p < 1 || p > pages(c))
				return null;
			String server = KUKU_SERVERS[(p - 1) % KUKU_SERVERS.length];
			return html(c[2], c[2] + " 第" + volume(c, m.group(2)) + "卷 | 共" + pages(c) + "页 | 当前第" + p + "页\n"
					+ "<script language=\"javascript\">document.write(\"<a href='/comiclist/" + c[1] + "/" + m.group(2)
					+ "/" + (p + 1) + ".htm'><IMG SRC='\"+" + server + "+\"" + c[1] + "/" + m.group(2) + "/" + p
					+ ".jpg'></a>\");</script>\n");
		}
		m = Pattern.compile("/js2/js([0-9])\\.js").matcher(path);
		if (m.matches()) {
			int i = "0145".indexOf(m.group(1));
			if (i < 0)
				return null;
			return "// image server\nvar " + KUKU_SERVERS[i] + "=\"http://" + HOST_KUKU + "/kuku" + m.group(1) + "/\";\n";
		}
		return null;
	}

	private static String listKuku(List<String[]> list) {
		StringBuilder sb = new StringBuilder("<ul>\n");
		for (String[] c : list)
			sb.append("<li><a href=\"/comiclist/" + c[1] + "/index.htm\" target=\"_blank\">" + c[2] + "</a></li>\n");
		return sb + "</ul>\n";
	}

	// ---------------------------------------------------------------- DM5

	private static String dm5(String path, Map<String, String> query) {
		List<String[]> all = comics(HOST_DM5, null);
		Matcher m = Pattern.compile("/manhua-([a-z_0-9\\-]+)/").matcher(path);
		if (m.matches()) {
			for (String tab : DM5_TABS) {
				// A tab's list stands on one line between the cbc_1 and cbc_2 markers.
				if (tab.equals(m.group(1)))
					return html("DM5動漫屋", "<div class=\"cbc_1\"><ul>" + listDm5(comics(HOST_DM5, tab.equals("updated") ? null : tab))
							+ "</ul></div><div class=\"cbc_2\"></div>\n");
			}
			for (int row = 1; row <= all.size(); row++) {
				String[] c = all.get(row - 1);
				if (c[1].equals(m.group(1))) {
					StringBuilder sb = new StringBuilder("<h1>" + c[2] + "</h1>\n<div id=\"chapter\"><ul>\n");
					for (int v = 1; v <= volumes(c); v++) {
						sb.append("<li><a href=\"/m" + (10000 + row * 100 + v) + "/\" title=\"" + c[2] + " 第" + v
								+ "话\">第" + v + "话</a></li>\n");
					}
					return html(c[2], sb + "</ul></div>\n");
				}
			}
			return null;
		}
		if (path.equals("/search")) {
			String key = ChineseHelper.convertToSimplifiedChinese(String.valueOf(query.get("title")));
			List<String[]> found = new ArrayList<String[]>();
			for (String[] c : all) {
				if (ChineseHelper.convertToSimplifiedChinese(c[2]).contains(key))
					found.add(c);
			}
			return html("DM5動漫屋", "<div class=\"search_nrl\"><ul>\n" + listDm5(found) + "</ul></div>\n<div class=\"search_nrr\"></div>\n");
		}
		m = Pattern.compile("/m([0-9]+)/(showimagefun\\.ashx)?").matcher(path);
		if (m.matches()) {
			int cid = Integer.parseInt(m.group(1));
			int row = (cid - 10000) / 100;
			int v = cid % 100;
			if (row < 1 || row > all.size() || v < 1 || v > volumes(all.get(row - 1)))
				return null;
			String[] c = all.get(row - 1);
			String key = "k" + Integer.toHexString(cid * 31);
			if (m.group(2) == null) {
				return html(c[2] + " 第" + v + "话", "<script type=\"text/javascript\">var DM5_CID=" + cid
						+ ";var DM5_IMAGE_COUNT=" + pages(c) + ";</script>\n"
						+ "<input type=\"hidden\" id=\"dm5_key\" value=\"" + key + "\" />\n");
			}
			int page = Integer.parseInt(String.valueOf(query.get("page")));
			if (!String.valueOf(m.group(1)).equals(query.get("cid")) || !key.equals(query.get("key")) || page < 1 || page > pages(c))
				return "";
			// A script for the app's JavascriptEngine: it leaves this page's and the next page's
			// image urls in d. No quote, plus sign, percent sign or line break, as it goes into a
			// javascript: url inside single quotes.
			String pics = "\"" + page + ".png\"" + (page < pages(c) ? ",\"" + (page + 1) + ".png\"" : "");
			return "function dm5imagefun(){var pix=\"http://" + HOST_DM5 + "/dm5img/" + cid + "/\";var pvalue=[" + pics
					+ "];return pvalue.map(function(p){return pix.concat(p);});}var d;d=dm5imagefun();";
		}
		return null;
	}

	private static String listDm5(List<String[]> list) {
		StringBuilder sb = new StringBuilder();
		for (String[] c : list)
			sb.append("<li><a href=\"/manhua-" + c[1] + "/\" title=\"" + c[2] + "\">" + c[2] + "</a></li>");
		return sb.toString();
	}

	// ---------------------------------------------------------------- update server and images

	private static String updateXml() {
		int code = Integer.parseInt(System.getProperty(VERSION_PROPERTY, "1"));
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<comicbricks>\n"
				+ "<versionName>1." + (code - 1) + "</versionName>\n"
				+ "<versionCode>" + code + "</versionCode>\n"
				+ "<updateLog>版本 1." + (code - 1) + "：修正錯誤</updateLog>\n"
				+ "<apkUrl>https://" + HOST_UPDATE + "/ComicBricks-" + code + ".apk</apkUrl>\n"
				+ "<message>ComicBricks 1." + (code - 1) + "</message>\n"
				+ "</comicbricks>\n";
	}

	/** A 60x80 picture coloured after its path, with one white square per page number. */
	private static byte[] image(String path, int page, String format) throws IOException {
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int colour = path.hashCode() & 0x7f7f7f;
		for (int y = 0; y < 80; y++) {
			for (int x = 0; x < 60; x++) {
				int square = (y / 10) * 6 + x / 10;
				boolean mark = square < page && x % 10 > 1 && y % 10 > 1;
				image.setRGB(x, y, mark ? 0xffffff : colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format.equals("png") ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
