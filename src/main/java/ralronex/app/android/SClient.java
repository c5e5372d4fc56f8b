/*
 * Opens one TCP connection to a typed address and port, shows what the peer sends and sends text
 * back. Connect starts a NetworkTask, which connects and reads on a background thread and hands
 * each received chunk to the UI thread to be appended to the receive box. Send writes through the
 * stream the task stored. socket, nis and nos are shared between the task and the listeners, and
 * the Connect button's label alone records whether a connection is up. The Hex checkbox sets how
 * outgoing text is read and how incoming bytes are shown, and toggling it rewrites both boxes
 * through myutility.
 */
package ralronex.app.android;

import android.app.Activity;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * This sample illustrates socket communications over TCP/IP
 */


public class SClient extends Activity {
	
	// Service
	Button btnConnect; Button btnSend; Button btnClear;
	// Panel
	TextView textInfo;	
	EditText editIpAddress; EditText editTcpPort; 
	EditText editSend; EditText editReceive;
	CheckBox checkHex; 
	
	// Network vars
	InputStream nis; OutputStream nos;
	/**
	 * Set by Connect just before the task starts; the task reads these two fields on its own
	 * thread.
	 */
	String sIpAddress;
	int iPort;
	/**
	 * Stays null while the first connection is opening; after Disconnect it keeps the closed
	 * socket until the next connection replaces it.
	 */
	Socket socket = null;
	NetworkTask networktask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);
		
		// Service
		btnConnect=(Button)findViewById(R.id.btnConnect);
		btnSend=(Button)findViewById(R.id.btnSend);
		btnClear=(Button)findViewById(R.id.btnClear);
		// Panel
		textInfo=(TextView)findViewById(R.id.textInfo);
		editIpAddress=(EditText)findViewById(R.id.editIpAddress);
		editTcpPort=(EditText)findViewById(R.id.editTcpPort);
		editSend=(EditText)findViewById(R.id.editSend);
		editReceive=(EditText)findViewById(R.id.editReceive);
		checkHex=(CheckBox)findViewById(R.id.checkHex);
		
		// Created here so onDestroy and Disconnect never find it null; this instance is never
		// executed.
		networktask = new NetworkTask();
		
		// Associazione listener bottoni
		btnConnect.setOnClickListener(btnConnectListener); btnSend.setOnClickListener(btnSendListener); btnClear.setOnClickListener(btnClearListener);
		checkHex.setOnCheckedChangeListener(checkHexListener);
		
		// Admob =======================
		AdView adview=(AdView)findViewById(R.id.adView1); AdRequest re=new AdRequest(); adview.loadAd(re);
		
	} // end on_Create()

	private View.OnClickListener btnConnectListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// These checks run before the label is tested, so they apply to Disconnect as well as
			// Connect.
			if ( editIpAddress.length()<=0 ) { 
				textInfo.setText("You must set a valid IP address.");
				editIpAddress.requestFocus();
			} else if ( editTcpPort.length()<=0 ) { 
				textInfo.setText("You must set a valid TCP port.");
				editTcpPort.requestFocus();
			} else {
				sIpAddress=editIpAddress.getText().toString();
				// Text that is not a number, or that overflows int such as "99999999999", becomes
				// 0 and then fails the range check.
				try { iPort=Integer.parseInt( editTcpPort.getText().toString() ); } catch (NumberFormatException e) { iPort=0; }
				if ( iPort<=0 || iPort>65535 ) {
					textInfo.setText("Port Error.");
					editTcpPort.requestFocus();
				} else {
					// The label is the only connection state: "Connect" means no task is running.
					if ( btnConnect.getText().equals("Connect") ) {
						try {
							textInfo.setText("Socket connecting.");
							// Crea e esegue il task di rete
							networktask = new NetworkTask();
							// An AsyncTask runs at most once, which is why each Connect builds a
							// new one.
							networktask.execute();
							btnConnect.setText("Disconnect");
						} catch (Exception e) { textInfo.setText( e.toString() ); }
					} else {
						try {
							// The connection may not be open yet
							if ( socket!=null ) socket.close();
							networktask.cancel(true);
						} catch (Exception e) {
							textInfo.setText( e.toString() );
						}
						textInfo.setText("Socket closed.");
						btnConnect.setText("Connect");
						editReceive.setText(""); editSend.setText("");
					}
				}
			}
		} // end onClick
	}; // end onClickListener( btnConnect )
	
	private View.OnClickListener btnSendListener = new View.OnClickListener() {
		public void onClick(View v) {
			String toSend="";
			try {
				if ( socket!=null && socket.isConnected() ) {
					if ( editSend.length()>0 ) {
						if ( checkHex.isChecked() ) {
							// Send in Hex
							if ( editSend.length()%2==0 ) { 
								// "414243" gives "ABC"; a pair that is not hex throws
								// NumberFormatException, which the outer catch shows in textInfo.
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
							// ISO-8859-1 gives one byte per character 0 to 255, so "ABC" becomes
							// 41 42 43; a character above 255 becomes '?'.
							byte[] byteArray = toSend.getBytes("ISO-8859-1");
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
	        // Checking converts both boxes to hex, so "ok" becomes "6F6B".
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the socket ends a blocked read()
		try { if ( socket!=null ) socket.close(); } catch (Exception e) { e.printStackTrace(); }
		// A cancelled task gets onCancelled instead of onPostExecute, so the read failure caused
		// by the close shows no "Socket error."
		networktask.cancel(true);
	}
	
	/**
	 * Runs connect and the read loop off the UI thread; one connection per Connect.
	 */
	public class NetworkTask extends AsyncTask<Void, byte[], Boolean> {		
		
		@Override
		protected Boolean doInBackground(Void... params) {

		// Stays false when the peer ends the stream (read gives -1); becomes true when the connect
		// or a read throws.
		boolean result = false;

		try {
			// Blocks until connected; a refused or failed connect throws and ends the task with
			// true.
			SClient.this.socket = new Socket(sIpAddress, iPort);
			// Recupera gli stream di I/O
			SClient.this.nis = socket.getInputStream();
			SClient.this.nos = socket.getOutputStream();
			
			// Ricevo i dati in ingresso
			byte[] buffer = new byte[4096];
			// Returns 1 to 4096 bytes, and chunk edges need not match the peer's writes.
			int read = SClient.this.nis.read(buffer, 0, 4096); // This is blocking;
			while(read != -1){
				// A copy is needed because onProgressUpdate runs later on the UI thread while this
				// loop refills buffer.
				byte[] tempdata = new byte[read];
				System.arraycopy(buffer, 0, tempdata, 0, read);
				publishProgress(tempdata);
				read = SClient.this.nis.read(buffer, 0, 4096); // This is blocking;
			}
						
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		}

		return result;
	}
		

	@Override
	protected void onProgressUpdate(byte[]... values) {

		String toReceive = new String();
		String tmp;
		
		// Legge i dati presenti negli editor
		String newText = editReceive.getText().toString(); // whole content
		
		// The mode is applied per chunk as it arrives; text already in the box was converted when
		// the box was toggled.
		if (checkHex.isChecked()) {
			// Scrivo in HEX
			try {
				tmp = new String(values[0],"ISO-8859-1");
				toReceive = myutility.convertStringToHex(tmp); 
			}catch (UnsupportedEncodingException e) { e.printStackTrace(); }
			
        }
        else {
        	// Scrivo in Plain Text
        	try {toReceive = new String(values[0],"ISO-8859-1"); } 
        	catch (UnsupportedEncodingException e) { e.printStackTrace(); }
 
        }
		
		// Appends, so after "hello" and "world" arrive in plain mode the box holds "helloworld".
		newText += toReceive;
		editReceive.setText(newText);
		
		textInfo.setText("rcv from: " + SClient.this.socket.getInetAddress().toString());

	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs only if Disconnect did not cancel the task, so true means the socket failed.
		if ( result ) textInfo.setText("Socket error.");
	}

	}
}
