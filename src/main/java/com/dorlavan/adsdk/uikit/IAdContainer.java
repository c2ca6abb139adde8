/*
 * Defines the activity callbacks that ADActivity forwards to an ad container. SimpleAdContainer is
 * a base whose methods do nothing, except that it hides the title bar on create and declines back
 * presses.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public interface IAdContainer {
	void onCreate(Bundle savedInstanceState,Activity activity);
	void onStart();
	void onResume();
	void onPause();
	void onStop();
	void onDestroy();
	boolean onBackPressed();
	void onSaveInstanceState(Bundle outState);
	void onRestoreInstanceState(Bundle savedInstanceState);
	void onAttachedToWindow();
	void finish();
	
	public class SimpleAdContainer implements IAdContainer{
		@Override
		public void onCreate(Bundle savedInstanceState,Activity activity) {
			// requestWindowFeature must run before any content is set, so subclasses call this
			// before setContentView.
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		@Override
		public void onStart() {
		}
		@Override
		public void onResume() {
		}
		@Override
		public void onPause() {
			
		}
		@Override
		public void onStop() {
		}
		@Override
		public void onDestroy() {
		}
		@Override
		public boolean onBackPressed() {
			// False lets ADActivity fall back to the default back handling.
			return false;
		}
		@Override
		public void onSaveInstanceState(Bundle outState) {
		}
		@Override
		public void onRestoreInstanceState(Bundle savedInstanceState) {
		}
		@Override
		public void onAttachedToWindow() {
		}
		@Override
		public void finish() {
		}
	}
}
