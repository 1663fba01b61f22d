/*
 * Keeps a push token for each install in SharedPreferences and runs a long-polling client against
 * the push server. MessageThread first registers every added app with GET /register. It then
 * repeatedly calls GET /message with the last id it has seen, passes each message to the subclass
 * through NotificatioMessage, and calls trySystemSleep after each round. A non-zero poll result
 * sends it back to registration, and any exception makes it wait RETRY_MILLIS and register again.
 * stop() closes the socket of the request in flight, so a blocked read ends at once.
 */
package com.ixralin.std.push;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 推送服务基类：推送token，以及与推送服务器通信的MessageThread。
 * 协议(HTTP，应答为XML，根元素 push 带 result，0成功)：
 * GET /register?token=&appId=&corpId=&sign=&package=  注册应用
 * GET /message?token=&last=&wait=秒  取last(已收到的最后消息id)之后的消息，没有消息时服务器
 * 最多等待wait秒；应答中每条消息为msg(属性id、appId，子元素subject、body、content)；
 * result为-1表示token未注册
 */
public abstract class ServerPushServiceBase extends Service {
	private static final String TAG = "ServerPushServiceBase";
	// 本机推送token
	protected static String sTokenId = "";

	// 获取推送token，首次调用时生成并保存
	public static synchronized String getPushTokenId(Context ctx) {
		// The token is made once per install: an empty stored value leads to an MD5 of the package
		// name plus a random UUID. It is committed synchronously, so a later call, serialized on
		// the class lock, reads the same value back.
		SharedPreferences sp = ctx.getSharedPreferences("PushMessage",
				Context.MODE_PRIVATE);
		String token = sp.getString("TokenId", "");
		if (token.length() == 0) {
			token = MD5Util.getMD5String(ctx.getPackageName()
					+ UUID.randomUUID().toString());
			sp.edit().putString("TokenId", token).commit();
		}
		return token;
	}

	// 是否有网络
	public abstract boolean isNetworkAvailable();

	// 一轮消息处理完后调用，可释放唤醒锁
	public abstract void trySystemSleep();

	// 显示一条通知
	protected abstract void postNotifyMessage(final int notifyId, final String sLocalId,
			final String activityName, final String notifyLogo,
			final String localIds, final String tickerText, final String msg_title,
			final String msg_content, final String extra, final String msgId);

	// 收到一条推送消息
	protected abstract void NotificatioMessage(final String sLocalId,
			final String activityName, final String notifyLogo,
			final String sTickMsg, final String corpId, final String appId,
			final String subject, final String body, final String content, final String msgId);

	/**
	 * 推送线程：注册应用后循环取消息，每条消息交给service.NotificatioMessage；
	 * 连不上服务器时稍后重试
	 */
	public static class MessageThread implements Runnable {
		// 服务器等待消息的秒数
		static final int WAIT_SECONDS = 60;
		// 出错后的重试间隔
		static final long RETRY_MILLIS = 30 * 1000;
		private final ServerPushServiceBase service;
		private final String address;
		/**
		 * Apps to register, guarded by their own monitor because addNotify may run on another
		 * thread while run() registers or matches messages against this list.
		 */
		private final List<PushAppInfo> apps = new ArrayList<PushAppInfo>();
		private Thread thread;
		/**
		 * Volatile so that stop() and userStop(), called from another thread, are seen by the loop
		 * in run() and by the check in request().
		 */
		private volatile boolean bUserStop = false;
		// 当前请求的连接，stop()关闭它以中断等待中的读取
		private volatile Socket socket;
		// 已收到的最后一条消息id，下次取消息时告诉服务器
		private String sLastMsgId = "";

		public MessageThread(ServerPushServiceBase service, String address) {
			this.service = service;
			this.address = address;
		}

		// 添加要注册的应用
		public void addNotify(PushAppInfo appInfo) {
			synchronized (apps) {
				apps.add(appInfo);
			}
		}

		public void start() {
			thread = new Thread(this, "MessageThread");
			thread.start();
		}

		// 用户停止：线程不再重连
		public void userStop() {
			bUserStop = true;
		}

		// 断开当前连接并中断线程
		public void stop() {
			bUserStop = true;
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			if (thread != null)
				thread.interrupt();
		}

		@Override
		public void run() {
			// With no network the loop goes straight to the retry sleep. A successful round
			// continues at once without sleeping. If receive() returns false, bRegistered is
			// cleared and the next pass registers again. An exception also clears it and sleeps 30
			// * 1000 ms. An interrupt during that sleep ends the thread.
			boolean bRegistered = false;
			while (!bUserStop) {
				try {
					if (service.isNetworkAvailable()) {
						if (!bRegistered) {
							register();
							bRegistered = true;
						}
						bRegistered = receive();
						service.trySystemSleep();
						continue;
					}
				} catch (Exception e) {
					// 连接失败等：稍后重新注册
					Log.d(TAG, "push connect failed: " + e);
					bRegistered = false;
				}
				try {
					// stop() interrupts the thread, so a stop that arrives during this wait ends
					// the loop through the break instead of after the full delay.
					Thread.sleep(RETRY_MILLIS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		// 注册所有应用
		private void register() throws Exception {
			List<PushAppInfo> list;
			synchronized (apps) {
				// Copies the list under the lock, so the network calls below run without holding
				// it and a concurrent addNotify cannot disturb the iteration.
				list = new ArrayList<PushAppInfo>(apps);
			}
			for (PushAppInfo app : list) {
				Element root = request("/register?token=" + enc(sTokenId)
						+ "&appId=" + enc(app.appId) + "&corpId=" + enc(app.corpId)
						+ "&sign=" + enc(app.sign) + "&package=" + enc(app.packageName),
						15 * 1000);
				// Any app whose result is not "0" aborts the whole pass. run() then retries later
				// and registers every app again, including those that already succeeded.
				if (!"0".equals(root.getAttribute("result")))
					throw new IOException("register " + app.appId + " result "
							+ root.getAttribute("result"));
			}
		}

		// 取一次消息，返回false表示需要重新注册
		private boolean receive() throws Exception {
			// The read timeout is the server wait plus a 15-second margin: (60 + 15) * 1000 =
			// 75000 ms, so a server that holds the request for the full 60 seconds does not trip
			// it.
			Element root = request("/message?token=" + enc(sTokenId) + "&last="
					+ enc(sLastMsgId) + "&wait=" + WAIT_SECONDS, (WAIT_SECONDS + 15) * 1000);
			// Per the protocol, -1 means the token is not registered; any non-zero result returns
			// false so that run() registers again.
			if (!"0".equals(root.getAttribute("result")))
				return false;
			NodeList msgs = root.getElementsByTagName("msg");
			for (int i = 0; i < msgs.getLength() && !bUserStop; i++) {
				Element msg = (Element) msgs.item(i);
				// The id advances before the app lookup, so messages for apps not in the list are
				// skipped and still counted as received. If bUserStop ends the loop early,
				// sLastMsgId stays at the last message handled.
				sLastMsgId = msg.getAttribute("id");
				PushAppInfo app = findApp(msg.getAttribute("appId"));
				if (app == null)
					continue;
				String subject = text(msg, "subject");
				// The app's package name is passed as sLocalId and the activity name is empty. The
				// subject fills both the ticker text and the subject.
				service.NotificatioMessage(app.packageName, "", app.defLogo,
						subject, app.corpId, app.appId, subject,
						text(msg, "body"), text(msg, "content"),
						msg.getAttribute("id"));
			}
			return true;
		}

		private PushAppInfo findApp(String appId) {
			synchronized (apps) {
				// Returns the first app with a matching id. A missing appId attribute arrives as
				// an empty string, because DOM getAttribute returns "" for absent attributes.
				for (PushAppInfo app : apps) {
					if (app.appId.equals(appId))
						return app;
				}
			}
			return null;
		}

		// GET 请求(HTTP/1.0，服务器应答后关闭连接)，返回应答XML的根元素。
		// 直接用Socket：另一线程关闭它时，连接、写和读都会立即失败，不会像HttpURLConnection那样重连
		private Element request(String path, int readTimeout) throws Exception {
			URL url = new URL(address + path);
			Socket s = new Socket();
			// 先登记再检查停止标志：stop()要么被这里看到，要么能关闭这个连接
			socket = s;
			try {
				if (bUserStop)
					throw new IOException("stopped");
				// Host and port are taken straight from the address URL, so the address needs an
				// explicit port: URL.getPort() gives -1 without one, and InetSocketAddress rejects
				// it.
				s.connect(new InetSocketAddress(url.getHost(), url.getPort()), 15 * 1000);
				s.setSoTimeout(readTimeout);
				OutputStream os = s.getOutputStream();
				// HTTP/1.0 with Connection: close makes the server end the stream after its reply,
				// which is what lets the read loop below stop at end of input.
				os.write(("GET " + url.getFile() + " HTTP/1.0\r\nHost: " + url.getHost() + ":"
						+ url.getPort() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				os.flush();
				InputStream in = s.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				// Reads until end of stream or until a timeout or close throws. The whole
				// response, headers included, is buffered in memory.
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				byte[] data = out.toByteArray();
				// ISO-8859-1 maps each byte to exactly one char, so a char index in head is also
				// the byte index in data, and the body offset below depends on that.
				String head = new String(data, "ISO-8859-1");
				int body = head.indexOf("\r\n\r\n");
				// Looks at the text right after the first space: "HTTP/1.0 200 OK" passes, while
				// "HTTP/1.0 404 Not Found" throws. A response with no blank line after the headers
				// also throws.
				if (body < 0 || !head.startsWith(" 200", head.indexOf(' ')))
					throw new IOException("bad response: " + head.split("\r\n")[0]);
				// Skips the four bytes of the blank line. If the headers end at index 40, the XML
				// runs from byte 44 to the end of data.
				body += 4;
				Document doc = ServerPushService.getXmlDoc(data, body, data.length - body);
				return doc.getDocumentElement();
			} finally {
				// Once the field is cleared, stop() finds no socket to close; the loop in run()
				// then ends through its bUserStop check or through the interrupt.
				socket = null;
				s.close();
			}
		}

		/**
		 * Takes the text of the first descendant with that tag, or an empty string when there is
		 * none.
		 */
		private static String text(Element e, String tag) {
			NodeList l = e.getElementsByTagName(tag);
			return l.getLength() == 0 ? "" : l.item(0).getTextContent();
		}

		private static String enc(String s) throws Exception {
			// Null becomes an empty parameter value. UTF-8 percent-encoding stops an & or = inside
			// a value from splitting the query.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		}
	}
}
