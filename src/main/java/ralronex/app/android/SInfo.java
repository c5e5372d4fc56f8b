/*
 * Shows the info screen and fills one of its text views with the versionName from this app's own
 * PackageInfo, falling back to a fixed message when the lookup throws NameNotFoundException.
 */
package ralronex.app.android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class SInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		// Get versionName
		String strVersion = "No version found!";
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
			strVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {	}
		
		// Set versionName
		TextView textVersion = (TextView)findViewById(R.id.textView2);
		textVersion.setText(strVersion);
		}

}
