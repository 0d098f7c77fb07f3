// Stand-in for the ad service's banner view: it takes its place in the layouts and never loads an ad.
// Like the real banner before an ad loads, it is an empty container, so it wraps to no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
