// Stands in for the push server (the cloud end of ServerPushService's MessageThread), which can't be had.
// 推送服务器替身：com.sun.net.httpserver 上的小HTTP服务。接收客户端注册，按应用保存消息，
// 把消息交给注册过该应用的客户端(长轮询，客户端下次取消息时确认)。消息由 send() 投递。
package com.ixralin.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushServer {
	// 一条消息
	static class Msg {
		String id, appId, subject, body, content;
	}

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	// 所有消息，消息id为序号(从1起)，各带所属appId
	private final List<Msg> messages = new ArrayList<Msg>();
	// token -> 该客户端注册的应用
	private final Map<String, Set<String>> clients = new HashMap<String, Set<String>>();
	// token -> 客户端已确认收到的最后消息id
	private final Map<String, Integer> acked = new HashMap<String, Integer>();
	private boolean stopped;

	public PushServer(String host, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		server.createContext("/register", ex -> reply(ex, register(params(ex))));
		server.createContext("/message", ex -> reply(ex, poll(params(ex))));
		server.setExecutor(executor);
		server.start();
	}

	// 投递一条消息给某应用，返回消息id
	public synchronized String send(String appId, String subject, String body, String content) {
		Msg m = new Msg();
		m.id = String.valueOf(messages.size() + 1);
		m.appId = appId;
		m.subject = subject == null ? "" : subject;
		m.body = body == null ? "" : body;
		m.content = content == null ? "" : content;
		messages.add(m);
		notifyAll();
		return m.id;
	}

	public void stop() {
		synchronized (this) {
			stopped = true;
			notifyAll();
		}
		server.stop(0);
		executor.shutdownNow();
	}

	// 注册：token 订阅 appId
	private synchronized String register(Map<String, String> p) {
		String token = p.get("token"), appId = p.get("appId");
		if (token == null || token.isEmpty() || appId == null || appId.isEmpty())
			return "<push result=\"-1\"/>";
		Set<String> apps = clients.get(token);
		if (apps == null) {
			apps = new HashSet<String>();
			clients.put(token, apps);
		}
		apps.add(appId);
		return "<push result=\"0\"/>";
	}

	// 取消息：last 为客户端已收到的最后消息id(确认)，返回其后属于该客户端应用的消息；
	// 没有时最多等待 wait 秒。未确认的消息下次照发，断线的请求不会丢消息
	private synchronized String poll(Map<String, String> p) {
		String token = p.get("token");
		Set<String> apps = clients.get(token);
		if (apps == null)
			return "<push result=\"-1\"/>";
		Integer old = acked.get(token);
		int from = Math.max(old == null ? 0 : old, parseInt(p.get("last")));
		acked.put(token, from);
		long end = System.currentTimeMillis() + 1000L * parseInt(p.get("wait"));
		StringBuilder sb = new StringBuilder("<push result=\"0\">");
		while (true) {
			boolean any = false;
			for (int i = from; i < messages.size(); i++) {
				Msg m = messages.get(i);
				if (!apps.contains(m.appId))
					continue;
				sb.append("<msg id=\"").append(esc(m.id)).append("\" appId=\"").append(esc(m.appId))
						.append("\"><subject>").append(esc(m.subject)).append("</subject><body>")
						.append(esc(m.body)).append("</body><content>").append(esc(m.content))
						.append("</content></msg>");
				any = true;
			}
			long left = end - System.currentTimeMillis();
			if (any || stopped || left <= 0)
				break;
			try {
				wait(left);
			} catch (InterruptedException e) {
				break;
			}
		}
		return sb.append("</push>").toString();
	}

	// 查询串和表单体里的参数
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		String s = ex.getRequestURI().getRawQuery() + "&"
				+ new String(in.readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"),
						URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void reply(HttpExchange ex, String xml) throws IOException {
		byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
