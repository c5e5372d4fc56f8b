// Stand-in for the ad SDK's AdView: the ad service is not rebuilt, so this is a plain View
// that layouts inflate and that loads no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

	/**
	 * The SDK's AdView sends the request here and shows the ad it gets.
	 */
	public void loadAd(AdRequest request) {}
}
