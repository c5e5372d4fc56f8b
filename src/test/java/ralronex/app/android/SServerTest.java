/*
 * Robolectric tests drive the server screen, opened through its tab, with a real client socket on
 * loopback: listen, receive, send, port checks, hex toggling, busy port, disconnect, destroy and
 * the message box. listenAndConnect waits first for the ServerSocket and then for the output
 * stream, since the server's background work sets both after the Listen click returns. close shuts
 * the client, the accepted socket and the listening socket, whichever exist.
 */
package ralronex.app.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ralronex.app.android.SProtocolTest.*;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;

import java.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SServerTest {

	SServer server;
	Socket client;

	@Before
	public void open() {
		server = openTab(SServer.class, "Server");
	}

	@After
	public void close() throws Exception {
		if (client != null) client.close();
		if (server.socket != null) server.socket.close();
		if (server.serverSocket != null) server.serverSocket.close();
	}

	void listenAndConnect() throws Exception {
		// Binding port 0 and closing it at once yields a port that is very likely still free for
		// the server.
		try (ServerSocket free = new ServerSocket(0)) {
			server.editTcpPort.setText(String.valueOf(free.getLocalPort()));
		}
		server.btnListen.performClick();
		assertEquals("Socket in Listen.", text(server.textInfo));
		assertEquals("Disconnect", text(server.btnListen));
		until(() -> server.serverSocket != null);
		client = new Socket("127.0.0.1", server.serverSocket.getLocalPort());
		client.setSoTimeout(5000);
		until(() -> server.nos != null);
	}

	@Test
	public void listenReceivesFromClient() throws Exception {
		listenAndConnect();
		receives(client.getOutputStream(), server.editReceive, server.checkHex, server.textInfo);
	}

	@Test
	public void listenRefusesMissingOrInvalidPort() {
		server.btnListen.performClick();
		assertEquals("You must set a valid TCP port.", text(server.textInfo));
		for (String port : new String[] { "0", "65536", "99999999999" }) {
			server.editTcpPort.setText(port);
			server.btnListen.performClick();
			assertEquals("Port Error.", text(server.textInfo));
		}
		assertEquals("Listen", text(server.btnListen));
		assertEquals(AsyncTask.Status.PENDING, server.networktask.getStatus());
	}

	@Test
	public void sendReachesClientAsTextOrHex() throws Exception {
		// Sending before any connection must report "Socket not connected." and write nothing.
		server.editSend.setText("x");
		server.btnSend.performClick();
		assertEquals("Socket not connected.", text(server.textInfo));
		listenAndConnect();
		sends(server.editSend, server.checkHex, server.btnSend, client.getInputStream());
	}

	@Test
	public void hexToggleConvertsBothBoxesAndClearEmptiesThem() {
		server.editSend.setText("A\n\u00ff");
		server.editReceive.setText("ok");
		server.checkHex.setChecked(true);
		assertEquals("410AFF 6F6B", text(server.editSend) + " " + text(server.editReceive));
		server.checkHex.setChecked(false);
		assertEquals("A\n\u00ff ok", text(server.editSend) + " " + text(server.editReceive));
		server.btnClear.performClick();
		assertEquals("", text(server.editSend) + text(server.editReceive));
		keepsTextThatIsNotHex(server.checkHex, server.editSend);
	}

	@Test
	public void listenOnPortInUseShowsError() throws Exception {
		// Holding the port makes the server's bind fail, which its task reports as "Socket error."
		try (ServerSocket taken = new ServerSocket(0)) {
			server.editTcpPort.setText(String.valueOf(taken.getLocalPort()));
			server.btnListen.performClick();
			until(() -> text(server.textInfo).equals("Socket error."));
		}
	}

	@Test
	public void disconnectClosesSocketsAndResets() throws Exception {
		listenAndConnect();
		// Text in the send box lets the test check that Disconnect clears it.
		server.editSend.setText("x");
		server.btnListen.performClick();
		assertEquals(-1, client.getInputStream().read());
		// Disconnect must close the listening socket as well as the accepted one.
		assertTrue(server.serverSocket.isClosed());
		assertEquals("Socket closed.", text(server.textInfo));
		assertEquals("Listen", text(server.btnListen));
		assertEquals("", text(server.editSend) + text(server.editReceive));
	}

	@Test
	public void destroyClosesSockets() throws Exception {
		listenAndConnect();
		server.onDestroy();
		assertEquals(-1, client.getInputStream().read());
		assertTrue(server.serverSocket.isClosed());
	}

	@Test
	public void msboxOkFinishesActivity() {
		server.msbox("Title", "Message");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title Message", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click queued before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.isFinishing());
	}
}
