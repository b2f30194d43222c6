/*
 * Calls server methods over HTTP GET and turns the XML replies into model objects by reflection.
 * init must run before request, since the URL starts from serverUrl. parse maps each child element
 * onto the field of the same name, recursing into nested models and List fields. parseList first
 * reads a Reply envelope, fails unless its result is "0", and then maps each child of the list
 * element to the item type.
 */
package com.quanonix.ticket.webservice;

import android.content.Context;

import com.quanonix.ticket.coastalcity.R;
import com.quanonix.ticket.util.FileUtil;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * 类说明：服务器调用：GET server_url + 方法名 + 参数，应答为XML，元素名即模型的字段名
 */
public class WebServiceUtil {
	/**
	 * Seeded with the clock when the class loads and bumped atomically, so numbers rise and stay
	 * distinct across threads within one process; a seed of 1000 gives "1001", then "1002".
	 */
	private static final AtomicLong ORDER_NO = new AtomicLong(System.currentTimeMillis());
	private static String serverUrl;

	public static void init(Context context) {
		serverUrl = context.getString(R.string.server_url);
	}

	/**
	 * 每次调用生成一个新的订单号
	 */
	public static String generateOrderNo() {
		return String.valueOf(ORDER_NO.incrementAndGet());
	}

	/**
	 * 调用服务器方法，参数为名、值交替，返回应答XML
	 */
	public static String request(String method, String... nameValues) throws Exception {
		StringBuilder url = new StringBuilder(serverUrl).append(method);
		// Names and values alternate and their count must be even, else nameValues[i + 1] is out
		// of range. Only values are URL-encoded: ("m", "a", "x y", "b", null) gives serverUrl +
		// "m?a=x+y&b=".
		for (int i = 0; i < nameValues.length; i += 2) {
			String value = nameValues[i + 1] == null ? "" : nameValues[i + 1];
			url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			// A non-success status makes getInputStream throw, and that becomes the exception of
			// request; readString closes the stream.
			return FileUtil.readString(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 把应答XML读成模型
	 */
	public static <T> T parse(String xml, Class<T> type) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return type.cast(read(root, type));
		} catch (Exception e) {
			throw new IllegalArgumentException("无法解析服务器数据", e);
		}
	}

	/**
	 * 把应答中list元素的每个子元素读成模型；result不为"0"时抛出其message
	 */
	public static <T> List<T> parseList(String xml, Class<T> type) throws Exception {
		Reply reply = parse(xml, Reply.class);
		if (!"0".equals(reply.result)) {
			throw new Exception(reply.message);
		}
		List<T> list = new ArrayList<T>();
		// A reply with no list element gives an empty list, since children accepts null.
		for (Element item : children(reply.list)) {
			list.add(type.cast(read(item, type)));
		}
		return list;
	}

	private static Object read(Element element, Class<?> type) throws Exception {
		// Element-typed fields keep the raw element, which is how Reply.list defers mapping until
		// the item type is known.
		if (type == Element.class) {
			return element;
		}
		Object model = type.getDeclaredConstructor().newInstance();
		for (Element child : children(element)) {
			// Elements with no matching field are skipped; a repeated name overwrites the field,
			// so the last one wins.
			Field field = findField(type, child.getNodeName());
			if (field != null) {
				field.setAccessible(true);
				field.set(model, value(child, field.getType(), field.getGenericType()));
			}
		}
		return model;
	}

	private static Object value(Element element, Class<?> type, Type genericType) throws Exception {
		if (type == List.class) {
			// Each child of a List element becomes one item, whatever its tag name.
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			List<Object> list = new ArrayList<Object>();
			for (Element item : children(element)) {
				list.add(value(item, itemType, itemType));
			}
			return list;
		}
		// Numeric text must parse after trimming; empty text makes Integer.valueOf throw.
		String text = element.getTextContent().trim();
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			return Integer.valueOf(text);
		} else if (type == Double.class) {
			return Double.valueOf(text);
		} else if (type == boolean.class) {
			return Boolean.valueOf(text);
		}
		return read(element, type);
	}

	private static Field findField(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					return field;
				}
			}
		}
		return null;
	}

	private static List<Element> children(Element element) {
		List<Element> list = new ArrayList<Element>();
		if (element != null) {
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					list.add((Element) n);
				}
			}
		}
		return list;
	}

	private static class Reply {
		String result;
		String message;
		Element list;
	}
}
