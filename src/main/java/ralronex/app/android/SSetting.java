/*
 * Shows the settings and help screen with the device's local IPv4 address, found by scanning the
 * network interfaces, or a fixed message when none is found. It also loads an ad banner.
 */
package ralronex.app.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class SSetting extends Activity {
	
	TextView textInfo;
	TextView textLocalAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Allocazione oggetti
		textInfo=(TextView)findViewById(R.id.textInfo);
		textLocalAddress=(TextView)findViewById(R.id.textLocalAddress);
		
		// Imposto l'indirizzo IP assegnato al telefono se posssibile
		String localAddress=getLocalIpAddress();
		// getLocalIpAddress returns null both when no address qualifies and when listing the
		// interfaces fails, so both cases show the same message.
		if (localAddress!=null) { 
			textLocalAddress.setText(localAddress); 
		} else { 
			textLocalAddress.setText("No local IP assigned.");			
		}
		
		// Admob =======================
		AdView adview=(AdView)findViewById(R.id.adView1);
		AdRequest re=new AdRequest(); adview.loadAd(re);
	} // end on_Create()
	


	/**
	 * @return l'indirizzo IP del telefono sulla rete, null se nessun indirizzo disponibile
	 */
	public String getLocalIpAddress() {
	    try {
	        // Returns the first non-loopback IPv4 address in interface enumeration order. With
	        // several active networks, the address shown depends on that order; IPv6 and loopback
	        // addresses are skipped.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()&&InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
	                    return inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    	return null;
	    }
		return null;
	}

}
