/*
 * Runs a single-connection TCP server. The Listen button checks the port and starts a NetworkTask,
 * which opens a ServerSocket, waits for one client and passes received bytes to the UI thread,
 * where they are appended to the receive box. The sockets and streams are fields shared by that
 * background task and the UI thread. Send writes to the client only once a connected socket is
 * there. Pressing the same button again, or destroying the activity, closes both sockets to
 * unblock the task and cancels it.
 */
package ralronex.app.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This sample illustrates socket communications over TCP/IP
 */


public class SServer extends Activity {
	
	// Service
	Button btnListen; Button btnSend; Button btnClear;
	// Panel
	TextView textInfo;	
	EditText editTcpPort; 
	EditText editSend; EditText editReceive;
	CheckBox checkHex; 
	
	// Network vars
	InputStream nis; OutputStream nos;
	/**
	 * Parsed by the Listen handler and read by NetworkTask when it opens the ServerSocket; set to
	 * 0 after a parse failure.
	 */
	int iPort;
	/**
	 * Set on the background thread by accept(). It stays null until a client connects, which the
	 * Send and Disconnect paths check before using it.
	 */
	Socket socket = null;
	/**
	 * Closing this from the UI thread is what makes a pending accept() throw when no client has
	 * connected yet.
	 */
	ServerSocket serverSocket = null;
	/**
	 * Replaced on every Listen, since an AsyncTask can be executed only once; the instance made in
	 * onCreate lets onDestroy cancel it without a null check.
	 */
	NetworkTask networktask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server);
		
		// Service
		btnListen=(Button)findViewById(R.id.btnListen);
		btnSend=(Button)findViewById(R.id.btnSend);
		btnClear=(Button)findViewById(R.id.btnClear);
		// Panel
		textInfo=(TextView)findViewById(R.id.textInfo);
		editTcpPort=(EditText)findViewById(R.id.editTcpPort);
		editSend=(EditText)findViewById(R.id.editSend);
		editReceive=(EditText)findViewById(R.id.editReceive);
		checkHex=(CheckBox)findViewById(R.id.checkHex);
		
		networktask = new NetworkTask();
		
		// Associazione listener bottoni
		btnListen.setOnClickListener(btnListenListener); btnSend.setOnClickListener(btnSendListener); btnClear.setOnClickListener(btnClearListener);
		checkHex.setOnCheckedChangeListener(checkHexListener);
		
		// Admob =======================
		AdView adview=(AdView)findViewById(R.id.adView1); AdRequest re=new AdRequest(); adview.loadAd(re);
		
	} // end on_Create()

	/**
	 * Checks the port, then acts on the button label: "Listen" starts a new task, and any other
	 * label closes the connection and resets the UI.
	 */
	private View.OnClickListener btnListenListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			if ( editTcpPort.length()<=0 ) { 
				textInfo.setText("You must set a valid TCP port.");
				editTcpPort.requestFocus();
			} else {
				// Non-numeric text becomes 0 so it falls into the range check; e.g. "abc" gives 0
				// and "70000" exceeds 65535, and both show "Port Error."
				try { iPort=Integer.parseInt( editTcpPort.getText().toString() ); } catch (NumberFormatException e) { iPort=0; }
				if ( iPort<=0 || iPort>65535 ) {
					textInfo.setText("Port Error.");
					editTcpPort.requestFocus();
				} else {
					// The label doubles as the connection state; it changes to "Disconnect" only
					// if execute() returns without throwing.
					if ( btnListen.getText().equals("Listen") ) {
						try {
							textInfo.setText("Socket in Listen.");
							// Crea e esegue il task di rete
							networktask = new NetworkTask();
							networktask.execute();
							btnListen.setText("Disconnect");
						} catch (Exception e) { textInfo.setText( e.toString() ); }
					} else {
						try {
							// No client may have connected yet
							if ( socket!=null ) socket.close();
							// Closing the server socket makes a pending accept() throw, so
							// doInBackground ends. cancel(true) also interrupts the task and sends
							// completion to onCancelled instead of onPostExecute.
							if ( serverSocket!=null ) serverSocket.close();
							networktask.cancel(true);
						} catch (IOException e) {
							textInfo.setText( e.toString() );
						} catch (Exception e) {
							textInfo.setText( e.toString() );
						}
						// This overwrites any error text set above, and the UI returns to the
						// Listen state whatever the close calls did.
						textInfo.setText("Socket closed.");
						btnListen.setText("Listen");
						editReceive.setText(""); editSend.setText("");
					}
				}
			}
		} // end onClick
	}; // end onClickListener( btnListen )
	
	/**
	 * Sends the send box's text to the connected client as ISO-8859-1 bytes, converting it from
	 * hex first when the checkbox is set.
	 */
	private View.OnClickListener btnSendListener = new View.OnClickListener() {
		public void onClick(View v) {
			String toSend="";
			try {
				if ( socket!=null && socket.isConnected() ) {
					if ( editSend.length()>0 ) {
						if ( checkHex.isChecked() ) {
							// Send in Hex
							if ( editSend.length()%2==0 ) { 
								toSend=myutility.convertHexToString( editSend.getText().toString() );
							} else {
								textInfo.setText("Hex format error.");
							} // end if
						} else {
							// Send Plain Text
							toSend=editSend.getText().toString();
						} // end if		
						if ( toSend.length()>0 ) {
							// Send of the message
							textInfo.setText("Sending Message.");
							// ISO-8859-1 turns each char from 0 to 255 into exactly one byte; e.g.
							// the text "Hi" becomes the two bytes 0x48 0x69.
							byte[] byteArray = toSend.getBytes("ISO-8859-1");
							// nos belongs to the accepted socket and is set by the task right
							// after accept().
							nos.write(byteArray);
						} else {
							textInfo.setText("No message to send.");
						} // end if
					} // end if
				} else {
					textInfo.setText("Socket not connected.");
				} // end if
			} catch (Exception e) {
				textInfo.setText( e.toString() );
			}
		}
	};
	
	private View.OnClickListener btnClearListener = new View.OnClickListener() {
		public void onClick(View v) { editSend.setText(""); editReceive.setText(""); }
	};
	private CompoundButton.OnCheckedChangeListener checkHexListener = new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	String tmp;
	        // Converts what is already in both boxes so their contents follow the checkbox;
	        // switching back skips odd-length or non-hex text, leaving it as it is.
	        if (isChecked) { 
	        	// Scrivo in HEX
	        	if ( editSend.length()>0 ) {
	        		tmp=editSend.getText().toString();
	        		editSend.setText( myutility.convertStringToHex(tmp) );
	        	}
	        	if ( editReceive.length()>0 ) {
	        		tmp=editReceive.getText().toString();
	        		editReceive.setText( myutility.convertStringToHex(tmp) );
	        	}	        	
	        } else {
	        	// Scrivo in Plain Text
	        	if ( editSend.length()>0 ) { if ( editSend.length()%2==0 ) {
		        		tmp=editSend.getText().toString();
		        		try { editSend.setText( myutility.convertHexToString(tmp) ); } catch (NumberFormatException e) {}
	        } }
		        if ( editReceive.length()>0 ) { if ( editReceive.length()%2==0 ) {
		        		tmp=editReceive.getText().toString();
			        	try { editReceive.setText( myutility.convertHexToString(tmp) ); } catch (NumberFormatException e) {}
			    } }
	        }
	    }
	};
	
	/**
	 * Display an Alert box
	 */
	public void msbox(String sTitle, String sMessage) {
		// Builds a cancellable alert whose OK button finishes the whole activity, not just the
		// dialog.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(SServer.this); 
		dlgAlert.setTitle(sTitle); dlgAlert.setMessage(sMessage); 
		dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) { finish(); } 
		}); 
		dlgAlert.setCancelable(true); 
		dlgAlert.create().show();
	} // end msbox()
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Closing the sockets ends a blocked accept() or read() and frees the port
			if ( socket!=null ) socket.close();
			if ( serverSocket!=null ) serverSocket.close();
		} catch (IOException e) { e.printStackTrace(); }

			 // cancel(true) marks the task cancelled, so when doInBackground ends with the
			 // IOException from the closed sockets, onCancelled runs instead of onPostExecute.
			 networktask.cancel(true);
			
	}
	
	
	
	
	
	
	/**
	 * Type parameters: no input, byte[] chunks as progress, and a Boolean result that is true when
	 * the connection ended with an exception.
	 */
	public class NetworkTask extends AsyncTask<Void, byte[], Boolean> {		
		
		
		
		@Override
	    protected void onPreExecute() {}
		
		@Override
		protected Boolean doInBackground(Void... params) {

		boolean result = false;

		
		try {
			// Binding happens here, off the UI thread, as does the blocking accept(). A port
			// already in use throws an IOException and ends the task with result true.
			SServer.this.serverSocket = new ServerSocket(iPort);
			// Si mette in attesa
			SServer.this.socket = SServer.this.serverSocket.accept();
			// Quando riceve una richiesta recupera gli stream di I/O
			SServer.this.nis = socket.getInputStream();
			SServer.this.nos = socket.getOutputStream();
			
			// Ricevo i dati in ingresso
			byte[] buffer = new byte[4096];
			// read() returns the count of bytes filled, from 1 to 4096, or -1 once the client
			// closes its side. Closing the socket from the UI thread makes it throw instead.
			int read = SServer.this.nis.read(buffer, 0, 4096); // This is blocking;
			while(read != -1){
				// A fresh copy is published because the next read overwrites buffer while the UI
				// thread may still be handling the last chunk; e.g. read = 10 gives a 10-byte
				// array.
				byte[] tempdata = new byte[read];
				System.arraycopy(buffer, 0, tempdata, 0, read);
				publishProgress(tempdata);
				read = SServer.this.nis.read(buffer, 0, 4096); // This is blocking;
			}
						
		} catch (IOException e) {				
			e.printStackTrace();
			// true marks an abnormal end, including the one caused by the close in Disconnect or
			// onDestroy.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		}

		
		// false means the client ended the stream normally. Only one client is served per task, so
		// another Listen is needed for a new connection.
		return result;
	}
		

	/**
	 * Runs on the UI thread once for each published chunk and appends it to the receive box in the
	 * form the checkbox selects.
	 */
	@Override
	protected void onProgressUpdate(byte[]... values) {

		String toReceive = new String();
		String tmp;
		
		// Legge i dati presenti negli editor
		String newText = editReceive.getText().toString(); // whole content
		
		if (checkHex.isChecked()) {
			// Scrivo in HEX
			try {
				// ISO-8859-1 maps each byte to one char, so binary data reaches the hex conversion
				// unchanged.
				tmp = new String(values[0],"ISO-8859-1");
				toReceive = myutility.convertStringToHex(tmp); 
			}catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			
        }
        else {
        	// Scrivo in Plain Text
        	try {toReceive = new String(values[0],"ISO-8859-1"); } 
        	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
 
        }
		
		if(values.length>0) {
		newText += toReceive;
		editReceive.setText(newText);
		}
		

		// InetAddress.toString() gives a "host/address" form, with an empty host part when no name
		// is known.
		textInfo.setText("rcv from: " + SServer.this.socket.getInetAddress().toString());

	}
	
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Runs only if Disconnect did not cancel the task, so true means the socket failed.
		if ( result ) textInfo.setText("Socket error.");
	}
	
/**
 * Left empty because the Disconnect handler resets the UI itself rather than relying on the task.
 */
@Override
	protected void onCancelled() {}

	}
}
