/*
 * Hosts the app's four screens as tabs of a TabHost: client, server, settings and info. Each tab
 * runs its own activity through an Intent, and the info tab is selected at start.
 */
package ralronex.app.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * This sample illustrates socket communications over TCP/IP
 */
public class SProtocol extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		TabHost tabs = getTabHost();

		tabs.addTab(tabs.newTabSpec("Client").setIndicator("CLIENT").setContent( new Intent(this, SClient.class)));
		tabs.addTab(tabs.newTabSpec("Server").setIndicator("SERVER").setContent( new Intent(this, SServer.class)));
		tabs.addTab(tabs.newTabSpec("Setting & Help").setIndicator("SETTING & HELP").setContent( new Intent(this, SSetting.class)));
		tabs.addTab(tabs.newTabSpec("Info").setIndicator("INFO").setContent( new Intent(this, SInfo.class)));
		// Tab indexes count from zero in the order the tabs were added, so 3 selects the Info tab.
		tabs.setCurrentTab(3); 
	}
}
