/*
 * Hosts an IAdContainer inside a generic activity. startAdActivity stores the container in a
 * static registry under a fresh integer key and puts only that key in the launch intent. The
 * started activity reads the key, takes its container out of the registry and forwards lifecycle,
 * back and finish calls to it. Saving state puts the container back under the same key so a
 * recreated instance can pick it up, and a finishing destroy removes it.
 */
package com.dorlavan.adsdk.uikit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class ADActivity extends Activity{
	
	/**
	 * Holds containers waiting to be claimed, keyed by the tag sent in the intent. An entry lives
	 * here only from launch or save until the next restoreAdControl, or until a finishing destroy.
	 */
	protected static SparseArray<IAdContainer> adContainers = new SparseArray<IAdContainer>(4);
	protected static int tagCounter = 0;
	
	/**
	 * Returns false without launching when either argument is null. Otherwise each call gets a new
	 * key, so two pending launches never share a registry slot.
	 */
	public static boolean startAdActivity(Context context,IAdContainer adControl){
		
		if(context == null || adControl == null) return false;
		tagCounter ++;
		if(tagCounter <= 0) tagCounter = 1;//integer loop after 2^31 times, but i think it will never happen...
		adContainers.put(tagCounter, adControl);
		
		Intent intent = new Intent(context,ADActivity.class);
		intent.putExtra("CtrllerTagKey", tagCounter);
		context.startActivity(intent);
		return true;
	}
	
	private IAdContainer mAdControl = null;
	/**
	 * 0 means no key has been resolved yet; keys handed out are always at least 1.
	 */
	private int mTagKey = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container is resolved after super.onCreate and before its own onCreate, so it can
		// still set window features and the content view on this activity.
		restoreAdControl(savedInstanceState);
		if(mAdControl != null){
			mAdControl.onCreate(savedInstanceState,this);
		}
	}

	@Override
	protected void onStart() {
		if(mAdControl != null){
			mAdControl.onStart();
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		
		if(mAdControl != null){
			mAdControl.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		if(mAdControl != null){
			mAdControl.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		
		if(mAdControl != null){
			mAdControl.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		restoreAdControl(savedInstanceState);
		if(mAdControl != null){
			mAdControl.onRestoreInstanceState(savedInstanceState);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Put back because restoreAdControl removed it from the registry; the key saved in the
		// bundle lets the next instance find it again.
		if(mAdControl != null && mTagKey > 0){
			mAdControl.onSaveInstanceState(outState);
			outState.putInt("CtrllerTagKey", mTagKey);
			adContainers.put(mTagKey, mAdControl);
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		
		// Unless finishing (e.g. on rotation) the container stays saved for the recreated activity.
		if(mAdControl != null && isFinishing()){
			mAdControl.onDestroy();
			mAdControl = null;
		}
		
		// This also drops an entry that onSaveInstanceState may have re-added earlier in this
		// instance's life.
		if(mTagKey > 0 && isFinishing()){
			adContainers.remove(mTagKey);
			mTagKey = 0;
		}
		
		super.onDestroy();
	}

	@Override
	public void onAttachedToWindow() {
		
		if(mAdControl != null) mAdControl.onAttachedToWindow();
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// A container returning true consumes the back press; otherwise the default handling
		// finishes the activity.
		if(mAdControl == null || !mAdControl.onBackPressed()){
			super.onBackPressed();
		}
	}
	
	
	/**
	 * resolve the tag key from the saved state or the launching intent and
	 * take the matching container out of the registry.
	 */
	protected void restoreAdControl(Bundle savedInstanceState){
		// A key already set is kept, so the later onRestoreInstanceState call does not read it
		// again. The saved bundle wins over the intent, because a recreated activity receives the
		// original intent again.
		if(mTagKey <= 0){
			if(savedInstanceState != null){
				mTagKey = savedInstanceState.getInt("CtrllerTagKey",0);
			}else if(getIntent() != null){
				mTagKey = getIntent().getIntExtra("CtrllerTagKey", 0);
			}
		}
		// Removing the entry right after reading it lets only one activity instance claim each
		// registered container.
		if(mAdControl == null && mTagKey > 0){
			mAdControl = adContainers.get(mTagKey);
			adContainers.remove(mTagKey);
		}
	}

	@Override
	public void finish() {
		if(mAdControl != null) mAdControl.finish();
		super.finish();
	}
}
