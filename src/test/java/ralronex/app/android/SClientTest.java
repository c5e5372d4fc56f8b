/*
 * Robolectric tests drive the client screen, opened through its tab, against a real loopback
 * ServerSocket: connect, receive, send, input checks, refused connect, disconnect and destroy.
 * Each test gets a fresh activity and listener, and close shuts the accepted peer, the listener
 * and the client's socket so no socket outlives a test. The shared steps come from SProtocolTest.
 */
package ralronex.app.android;

import static org.junit.Assert.*;
import static ralronex.app.android.SProtocolTest.*;

import android.os.AsyncTask;

import java.net.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SClientTest {

	SClient client;
	ServerSocket listener;
	Socket peer;

	@Before
	public void open() throws Exception {
		client = openTab(SClient.class, "Client");
		// Port 0 picks a free port with backlog 1 on loopback; the five-second timeout makes
		// accept fail rather than hang if the client never connects.
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		listener.setSoTimeout(5000);
	}

	@After
	public void close() throws Exception {
		if (peer != null) peer.close();
		listener.close();
		if (client.socket != null) client.socket.close();
	}

	void connect() throws Exception {
		client.editIpAddress.setText(listener.getInetAddress().getHostAddress());
		client.editTcpPort.setText(String.valueOf(listener.getLocalPort()));
		client.btnConnect.performClick();
		assertEquals("Disconnect", text(client.btnConnect));
		peer = listener.accept();
		peer.setSoTimeout(5000);
		// The click returns before the task opens the socket, so waiting for nos ensures the
		// streams exist before sending.
		until(() -> client.nos != null);
	}

	@Test
	public void connectReceivesFromServer() throws Exception {
		connect();
		receives(peer.getOutputStream(), client.editReceive, client.checkHex, client.textInfo);
	}

	@Test
	public void sendReachesServerAsTextOrHex() throws Exception {
		connect();
		sends(client.editSend, client.checkHex, client.btnSend, peer.getInputStream());
	}

	@Test
	public void connectRefusesMissingAddressOrPortAndInvalidPort() {
		client.editTcpPort.setText("80");
		client.btnConnect.performClick();
		assertEquals("You must set a valid IP address.", text(client.textInfo));
		client.editIpAddress.setText("localhost");
		client.editTcpPort.setText("");
		client.btnConnect.performClick();
		assertEquals("You must set a valid TCP port.", text(client.textInfo));
		for (String port : new String[] { "0", "65536", "99999999999" }) {
			client.editTcpPort.setText(port);
			client.btnConnect.performClick();
			assertEquals("Port Error.", text(client.textInfo));
		}
		assertEquals("Connect", text(client.btnConnect));
		// Every refused input leaves the task created in onCreate unstarted.
		assertEquals(AsyncTask.Status.PENDING, client.networktask.getStatus());
	}

	@Test
	public void refusedConnectShowsError() throws Exception {
		// With the listener closed the port refuses connections, so the task's exception shows
		// "Socket error."
		listener.close();
		client.editIpAddress.setText("127.0.0.1");
		client.editTcpPort.setText(String.valueOf(listener.getLocalPort()));
		client.btnConnect.performClick();
		until(() -> text(client.textInfo).equals("Socket error."));
	}

	@Test
	public void hexToggleKeepsTextThatIsNotHex() {
		keepsTextThatIsNotHex(client.checkHex, client.editSend);
	}

	@Test
	public void disconnectClosesSocketAndResets() throws Exception {
		connect();
		client.btnConnect.performClick();
		// -1 means the client's close reached the peer as end of stream.
		assertEquals(-1, peer.getInputStream().read());
		assertEquals("Socket closed.", text(client.textInfo));
		assertEquals("Connect", text(client.btnConnect));
	}

	@Test
	public void destroyClosesSocket() throws Exception {
		connect();
		client.onDestroy();
		assertEquals(-1, peer.getInputStream().read());
	}
}
