/*
 * Holds the steps the client and server tests import, plus tests of the tab activity and its Info
 * and Setting tabs. Screens are always launched from the intent their tab carries. until pumps the
 * main looper, where the network tasks deliver progress and results, while their background
 * threads keep running. receives, sends and keepsTextThatIsNotHex check the same socket and hex
 * behavior on either screen.
 */
package ralronex.app.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.*;

import com.google.ads.AdView;

import java.io.*;
import java.net.*;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class SProtocolTest {

	static ShadowTabHost startTabs() {
		return shadowOf(Robolectric.setupActivity(SProtocol.class).getTabHost());
	}

	/** Starts the activity of the tab with this tag from the tab's own intent. */
	static <T extends Activity> T openTab(Class<T> activity, String tag) {
		// The tab activity is started only to read the tab's intent; the activity returned is a
		// new one built and set up from it.
		return Robolectric.buildActivity(activity, shadowOf(startTabs().getSpecByTag(tag)).getContentAsIntent()).setup().get();
	}

	/** Runs the main looper until the condition holds, failing after five seconds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		// Drains the main looper, tests the condition, then sleeps 10 ms, giving background
		// threads time between tries.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
		}
		fail("condition not met in time");
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** The peer sends "hello", "world", then a line feed once Hex is checked; the screen appends each. */
	static void receives(OutputStream peer, EditText editReceive, CheckBox checkHex, TextView textInfo) throws Exception {
		peer.write("hello".getBytes());
		// Waiting for "hello" before writing "world" keeps the two from arriving as one chunk.
		until(() -> text(editReceive).equals("hello"));
		peer.write("world".getBytes());
		until(() -> text(editReceive).equals("helloworld"));
		assertEquals("rcv from: /127.0.0.1", text(textInfo));
		checkHex.setChecked(true);
		peer.write("\n".getBytes());
		// Checking converts "helloworld" to 68656C6C6F776F726C64, and the line feed then arrives
		// in hex mode and adds 0A.
		until(() -> text(editReceive).equals("68656C6C6F776F726C640A"));
	}

	/** Sends "hello" as text, then "414243" as hex; the peer reads both byte for byte. */
	static void sends(EditText editSend, CheckBox checkHex, Button btnSend, InputStream peer) throws Exception {
		editSend.setText("hello");
		btnSend.performClick();
		checkHex.setChecked(true);
		editSend.setText("414243");
		btnSend.performClick();
		byte[] bytes = new byte[8];
		// readFully waits for all 8 bytes, 5 from "hello" and 3 from hex "414243", however they
		// are split.
		new DataInputStream(peer).readFully(bytes);
		assertEquals("helloABC", new String(bytes, "ISO-8859-1"));
	}

	/** Text that is not hex, typed while Hex is checked, stays as it is when Hex is unchecked. */
	static void keepsTextThatIsNotHex(CheckBox checkHex, EditText editSend) {
		checkHex.setChecked(true);
		editSend.setText("hi");
		checkHex.setChecked(false);
		assertEquals("hi", text(editSend));
	}

	@Test
	public void opensFourTabsOnInfo() {
		ShadowTabHost tabs = startTabs();
		String[] tags = { "Client", "Server", "Setting & Help", "Info" };
		Class<?>[] activities = { SClient.class, SServer.class, SSetting.class, SInfo.class };
		for (int i = 0; i < 4; i++) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tags[i]);
			assertEquals(tags[i].toUpperCase(), shadowOf(spec).getIndicatorLabel());
			assertEquals(activities[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals("Info", tabs.getCurrentTabSpec().getTag());
	}

	@Test
	public void infoShowsVersionName() {
		assertEquals("1.0", text(openTab(SInfo.class, "Info").findViewById(R.id.textView2)));
	}

	@Test
	public void settingShowsLocalIpv4AddressAndAd() throws Exception {
		SSetting setting = openTab(SSetting.class, "Setting & Help");
		String shown = text(setting.findViewById(R.id.textLocalAddress));
		boolean hasOne = Collections.list(NetworkInterface.getNetworkInterfaces()).stream().flatMap(i -> Collections.list(i.getInetAddresses()).stream())
				.anyMatch(a -> a instanceof Inet4Address && !a.isLoopbackAddress());
		// Holds both ways: the screen shows an address exactly when a non-loopback IPv4 address
		// exists; the shown text is the failure message.
		assertEquals(shown, hasOne, !shown.equals("No local IP assigned."));
		if (hasOne) {
			InetAddress address = InetAddress.getByName(shown);
			assertTrue(shown, address instanceof Inet4Address && !address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null);
		}
		assertTrue(setting.findViewById(R.id.adView1) instanceof AdView);
	}
}
