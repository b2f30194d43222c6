package ticketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Stand-in for the ticket server, which cannot be had here. It serves the app's calls
 * (GET /<method>?name=value..., answered with XML) from the files in stubs/data, on 127.0.0.1:
 * searches by the app's keys, pages, seat locks per user, sales of paid orders, favourites from
 * sales, geocoding of the addresses whose coordinates it holds, logins; and the files under
 * /files/. Empty fields are left out of a cinema's reply.
 * Run: java -cp target/classes ticketserver.TicketServer [port] (8686 by default), from the
 * project folder.
 */
public class TicketServer {
	private final File dataDir;
	private final List<String[]> cinemas, films, halls, shows, users, journals, ranks;
	private final Properties appConfig = new Properties();
	/** "showSeqNo|sectionId|row:col" -> user */
	private final Map<String, String> sold = new HashMap<String, String>();
	/** "showSeqNo|sectionId|row:col" -> {user, orderNo, cinemaId} */
	private final Map<String, String[]> locks = new HashMap<String, String[]>();
	/** cinema ids in order of purchase, per user */
	private final Map<String, Set<String>> bought = new HashMap<String, Set<String>>();
	private HttpServer server;
	private String base;

	public TicketServer(File dataDir) throws IOException {
		this.dataDir = dataDir;
		cinemas = table("cinemas.txt");
		films = table("films.txt");
		halls = table("halls.txt");
		shows = table("shows.txt");
		users = table("users.txt");
		journals = table("journals.txt");
		ranks = table("ranks.txt");
		Reader in = Files.newBufferedReader(new File(dataDir, "appconfig.properties").toPath(), StandardCharsets.UTF_8);
		appConfig.load(in);
		in.close();
		for (String[] sale : table("sales.txt")) {
			String[] show = find(shows, 0, sale[1]);
			sell(sale[0], show[1], sale[1] + "|" + sale[2] + "|" + sale[3]);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
		new TicketServer(new File("stubs/data")).start(port);
		System.out.println("ticket server on http://127.0.0.1:" + port + "/");
	}

	public synchronized void start(int port) throws IOException {
		base = "http://127.0.0.1:" + port + "/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static String[] find(List<String[]> rows, int column, String value) {
		for (String[] row : rows) {
			if (row[column].equals(value)) {
				return row;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("files/")) {
				sendFile(exchange, new File(dataDir, path));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			StringBuilder x = new StringBuilder();
			String refusal;
			synchronized (this) {
				refusal = answer(path, p, x);
			}
			String xml = "<reply><result>" + (refusal == null ? "0" : refusal.substring(0, refusal.indexOf(' ')))
					+ "</result><message>" + (refusal == null ? "成功" : esc(refusal.substring(refusal.indexOf(' ') + 1)))
					+ "</message>" + (refusal == null ? x : "") + "</reply>";
			send(exchange, HttpURLConnection.HTTP_OK, xml.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Writes the reply's elements into x; returns null, or "<code> <message>" for a refusal.
	 */
	private String answer(String method, Map<String, String> p, StringBuilder x) {
		switch (method) {
		case "qrySearchUniqueFilm": {
			Map<String, String> k = keys(p);
			Set<String> ids = new LinkedHashSet<String>();
			for (String[] show : shows) {
				String[] cinema = find(cinemas, 0, show[1]);
				if (match(k.get("C"), cinema[1]) && match(k.get("L"), cinema[6])) {
					ids.add(show[3]);
				}
			}
			x.append("<list>");
			for (String id : ids) {
				film(x.append("<item>"), find(films, 0, id)).append("</item>");
			}
			x.append("</list>");
			return null;
		}
		case "qryUniqueFilmConfig": {
			Set<String> dates = new TreeSet<String>();
			for (String[] show : shows) {
				if (show[3].equals(p.get("filmId"))) {
					dates.add(when(show[4])[0]);
				}
			}
			x.append("<listShowDate>");
			for (String date : dates) {
				el(x, "date", date);
			}
			x.append("</listShowDate>");
			return null;
		}
		case "qryUniqueFilmSimpleDetail": {
			String[] film = find(films, 0, p.get("filmId"));
			if (film == null) {
				return "1 影片不存在";
			}
			film(x, film);
			return null;
		}
		case "qrySearchShow": {
			Map<String, String> k = keys(p);
			x.append("<list>");
			for (String[] show : shows) {
				String[] cinema = find(cinemas, 0, show[1]);
				String[] at = when(show[4]);
				if (match(k.get("L"), cinema[6]) && match(k.get("FU"), show[3]) && match(k.get("C"), cinema[1])
						&& match(k.get("D"), at[0])) {
					String[] hall = hall(show[1], show[2]);
					film(x.append("<item><film>"), find(films, 0, show[3])).append("</film>");
					el(el(el(el(el(x, "date", at[0]), "time", at[1]), "hallId", show[2]), "hallName", hall[2]), "showSeqNo", show[0]);
					x.append("<price><listSection>");
					for (String[] section : sections(hall)) {
						el(el(el(x.append("<item>"), "sectionId", section[0]), "sectionName", section[1]), "price", section[4]).append("</item>");
					}
					x.append("</listSection></price></item>");
				}
			}
			x.append("</list>");
			return null;
		}
		case "qryFilmCinema": {
			Set<String> ids = new LinkedHashSet<String>();
			for (String[] show : shows) {
				if (show[3].equals(p.get("filmId"))) {
					ids.add(show[1]);
				}
			}
			cinemaList(x, ids);
			return null;
		}
		case "qryCinemaConfig": {
			String[] cinema = find(cinemas, 0, p.get("cinemaId"));
			if (cinema == null || !"Y".equals(cinema[8])) {
				return "2 该影院暂停网上售票";
			}
			el(x, "limitBeforeShowTime", cinema[7]);
			return null;
		}
		case "qryCinemaSeat": {
			String[] hall = hall(p.get("cinemaId"), p.get("hallId"));
			if (hall == null) {
				return "3 影厅不存在";
			}
			el(x, "seatUpdateTime", hall[3]).append("<listEffective><item><listSection>");
			for (String[] section : sections(hall)) {
				el(x.append("<item>"), "id", section[0]).append("<listSeat>");
				for (int row = 1; row <= Integer.parseInt(section[2]); row++) {
					for (int col = 1; col <= Integer.parseInt(section[3]); col++) {
						String damaged = hall.length > 5 && hall[5].contains(section[0] + ":" + row + ":" + col) ? "Y" : "N";
						el(el(el(el(el(x.append("<item>"), "rowId", String.valueOf(row)), "columnId", String.valueOf(col)),
								"rowNum", String.valueOf(row)), "columnNum", String.valueOf(col)), "damagedFlg", damaged).append("</item>");
					}
				}
				x.append("</listSeat></item>");
			}
			x.append("</listSection></item></listEffective>");
			return null;
		}
		case "qrySoldSeat": {
			String[] hall = hall(p.get("cinemaId"), p.get("hallId"));
			if (hall == null) {
				return "3 影厅不存在";
			}
			el(x, "seatUpdateTime", hall[3]).append("<listSectionSoldSeat>");
			for (String[] section : sections(hall)) {
				el(x.append("<item>"), "id", section[0]).append("<listSeat>");
				String prefix = p.get("showSeqNo") + "|" + section[0] + "|";
				for (String seat : sold.keySet()) {
					if (seat.startsWith(prefix)) {
						String[] rc = seat.substring(prefix.length()).split(":");
						el(el(x.append("<item>"), "rowId", rc[0]), "columnId", rc[1]).append("</item>");
					}
				}
				x.append("</listSeat></item>");
			}
			x.append("</listSectionSoldSeat>");
			return null;
		}
		case "phoneLockSeat": {
			String user = p.get("userName");
			String prefix = p.get("showSeqNo") + "|" + p.get("sectionId") + "|";
			String[] seats = p.get("seatIds").split("\\|");
			if (find(users, 0, user) == null || seats.length != Integer.parseInt(p.get("count"))) {
				return "101 锁座参数有误";
			}
			for (String seat : seats) {
				String[] lock = locks.get(prefix + seat);
				if (sold.containsKey(prefix + seat)) {
					return "102 座位已售出";
				} else if (lock != null && !lock[0].equals(user)) {
					return "103 座位已被他人锁定";
				}
			}
			x.append("<seatList>");
			for (String seat : seats) {
				locks.put(prefix + seat, new String[] { user, p.get("orderNo"), p.get("cinemaId") });
				String[] rc = seat.split(":");
				el(el(x.append("<item>"), "rowId", rc[0]), "columnId", rc[1]).append("</item>");
			}
			x.append("</seatList>");
			return null;
		}
		case "phoneUnlockSeat":
			locks.values().removeIf(lock -> lock[0].equals(p.get("userName")) && lock[2].equals(p.get("cinemaId")));
			return null;
		case "phonePayOrder": {
			List<String> paid = new ArrayList<String>();
			for (Map.Entry<String, String[]> lock : locks.entrySet()) {
				if (lock.getValue()[0].equals(p.get("userName")) && lock.getValue()[1].equals(p.get("orderNo"))) {
					paid.add(lock.getKey());
				}
			}
			if (paid.isEmpty()) {
				return "104 订单不存在或已过期";
			}
			for (String seat : paid) {
				sell(p.get("userName"), locks.remove(seat)[2], seat);
			}
			return null;
		}
		case "phoneUserFavoriteCinema": {
			List<String> ids = new ArrayList<String>();
			Set<String> all = bought.get(p.get("userName"));
			if (all != null) {
				ids.addAll(all);
			}
			cinemaList(x, ids.subList(0, Math.min(ids.size(), Integer.parseInt(p.get("count")))));
			return null;
		}
		case "login": {
			String[] user = find(users, 0, p.get("userName"));
			if (user == null || !user[1].equals(p.get("password"))) {
				return "201 用户名或密码错误";
			}
			el(x, "userName", user[0]);
			return null;
		}
		case "getAddressLatAndLongitude":
			for (String[] cinema : cinemas) {
				if (cinema[3].equals(p.get("address")) && !cinema[4].isEmpty() && !cinema[5].isEmpty()) {
					el(el(x, "locationLat", cinema[4]), "locationLon", cinema[5]);
					return null;
				}
			}
			return "301 无法识别该地址";
		case "qryAppConfig":
			for (String name : appConfig.stringPropertyNames()) {
				el(x, name, appConfig.getProperty(name));
			}
			return null;
		case "qryTheaterMagazine":
		case "qryTheaterFilmsRank": {
			Map<String, String> k = keys(p);
			boolean magazine = method.equals("qryTheaterMagazine");
			List<String[]> rows = magazine ? journals : ranks;
			int first = Integer.parseInt(k.get(magazine ? "BI" : "BR")) - 1;
			int last = Math.min(rows.size(), first + Integer.parseInt(k.get("C")));
			if (first < 0 || first >= last) {
				return "1 暂无数据";
			}
			el(x, "totalCount", String.valueOf(rows.size())).append(magazine ? "<magazineList>" : "<filmTops>");
			for (int i = first; i < last; i++) {
				String[] row = rows.get(i);
				if (magazine) {
					el(el(el(el(x.append("<item>"), "index", String.valueOf(i + 1)), "title", row[0]), "pictureLinks", "mobile_FP_240x320=" + url(row[1])), "url", url(row[2]));
				} else {
					el(el(x.append("<item>"), "rank", String.valueOf(i + 1)), "filmName", row[0]);
				}
				x.append("</item>");
			}
			x.append(magazine ? "</magazineList>" : "</filmTops>");
			return null;
		}
		default:
			return "9 未知的方法：" + method;
		}
	}

	private void sell(String user, String cinemaId, String seat) {
		sold.put(seat, user);
		bought.computeIfAbsent(user, u -> new LinkedHashSet<String>()).add(cinemaId);
	}

	/** The positional searchKey/searchValue pair as a map; an empty value matches all. */
	private static Map<String, String> keys(Map<String, String> p) {
		String[] names = p.get("searchKey").split(";");
		String[] values = p.get("searchValue").split(";", -1);
		Map<String, String> k = new HashMap<String, String>();
		for (int i = 0; i < names.length; i++) {
			k.put(names[i], i < values.length ? values[i] : "");
		}
		return k;
	}

	private static boolean match(String wanted, String value) {
		return wanted == null || wanted.isEmpty() || wanted.equals(value);
	}

	private String[] hall(String cinemaId, String hallId) {
		for (String[] hall : halls) {
			if (hall[0].equals(cinemaId) && hall[1].equals(hallId)) {
				return hall;
			}
		}
		return null;
	}

	/** A hall's sections: id:name:rows:cols:price. */
	private static List<String[]> sections(String[] hall) {
		List<String[]> list = new ArrayList<String[]>();
		for (String section : hall[4].split(";")) {
			list.add(section.split(":"));
		}
		return list;
	}

	/** "d<days> HH:mm" from today, or "m<minutes>" from now: {yyyy-MM-dd, HH:mm}. */
	private static String[] when(String spec) {
		Calendar c = Calendar.getInstance();
		if (spec.startsWith("m")) {
			c.add(Calendar.MINUTE, Integer.parseInt(spec.substring(1)));
		} else {
			String[] parts = spec.substring(1).split(" ");
			c.add(Calendar.DATE, Integer.parseInt(parts[0]));
			String[] hm = parts[1].split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime()).split(" ");
	}

	private StringBuilder film(StringBuilder x, String[] f) {
		String[] names = { "id", "name", "director", "player", "language", "type", "duration", "dateIn", "dimensional", "introduction" };
		for (int i = 0; i < names.length; i++) {
			el(x, names[i], f[i]);
		}
		return el(x, "pictureLinks", "mobile_FP_240x320=" + url(f[10]));
	}

	private void cinemaList(StringBuilder x, Iterable<String> ids) {
		x.append("<list>");
		for (String id : ids) {
			String[] c = find(cinemas, 0, id);
			String[] names = { "id", "linkId", "name", "address", "latitude", "longitude", "local" };
			x.append("<item>");
			for (int i = 0; i < names.length; i++) {
				if (!c[i].isEmpty()) {
					el(x, names[i], c[i]);
				}
			}
			x.append("</item>");
		}
		x.append("</list>");
	}

	/** A data file's path as a URL of this server. */
	private String url(String file) {
		return base + "files/" + file;
	}

	private static StringBuilder el(StringBuilder x, String name, String value) {
		return x.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Serves a file from the given byte offset (Range: bytes=N-), in slow chunks as a real link would. */
	private void sendFile(HttpExchange exchange, File file) throws IOException {
		if (!file.getCanonicalPath().startsWith(new File(dataDir, "files").getCanonicalPath()) || !file.isFile()) {
			send(exchange, HttpURLConnection.HTTP_NOT_FOUND, new byte[0]);
			return;
		}
		long from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
		}
		exchange.sendResponseHeaders(from > 0 ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK, file.length() - from);
		InputStream in = new FileInputStream(file);
		OutputStream out = exchange.getResponseBody();
		try {
			in.skip(from);
			byte[] buffer = new byte[256];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				out.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			in.close();
			out.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
