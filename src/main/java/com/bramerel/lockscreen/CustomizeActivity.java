/*
 * Settings menu that starts LockService and sends each button to its own screen: background, lock
 * type, pin images and lock-screen date and time details. Views are looked up and given the asset
 * font in initialize, which onCreate calls after setContentView. Resume and leave-hint callbacks
 * switch the shared AppState visibility and initialise BitmapPool again, and back navigation goes
 * through WAMS just as in BackgroundActivity.
 */
package com.bramerel.lockscreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramerel.lockscreen.customComponents.AppState;
import com.bramerel.lockscreen.helpers.BitmapPool;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class CustomizeActivity extends WAMSActivity  implements View.OnClickListener {
	RelativeLayout BannerHolder;
	RelativeLayout setBgBtn,customizeDoneBtn,setLockTypeBtn,setPinImagesBtn,setLockScreenDetails;
	TextView setBgText,customizeDoneText,setLockTypeText,setPinImagesText,setLockScreenDetailsText;
	Typeface typeface;
	View headerLayout;
	ImageView headerBackBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customize);
		// Runs on every creation of this screen; starting an already running service only delivers
		// another start command to it.
		startService(new Intent(this, LockService.class));
		Log.v("PERMISSION_TEST","customize onCreate");
		initialize();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		AppState.getInstance().SetVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppState.getInstance().SetVisible(true);
		Log.v("PERMISSION_TEST","customize onResume");
		BitmapPool.getInstance().init(this);
	}



	/**
	 * Must run after setContentView, since every findViewById here reads the inflated
	 * activity_customize layout.
	 */
	void initialize()
	{
		// Loads the font named by the font_name string from assets and applies it to all five
		// labels.
		typeface= Typeface.createFromAsset(getAssets(), getString(R.string.font_name));
		BannerHolder = (RelativeLayout)findViewById(R.id.BannerHolder);
		headerLayout=findViewById(R.id.header_layout);
		headerBackBtn=(ImageView)headerLayout.findViewById(R.id.header_back_btn);
		headerBackBtn.setOnClickListener(this);
		setBgBtn=(RelativeLayout)findViewById(R.id.set_bg_btn);
		customizeDoneBtn=(RelativeLayout)findViewById(R.id.customize_done_btn);
		setLockTypeBtn=(RelativeLayout)findViewById(R.id.set_lock_type_btn);
		setPinImagesBtn=(RelativeLayout)findViewById(R.id.set_pin_image_btn);
		setLockScreenDetails=(RelativeLayout)findViewById(R.id.set_lock_screen_details_btn);
		setBgBtn.setOnClickListener(this);
		customizeDoneBtn.setOnClickListener(this);
		setLockTypeBtn.setOnClickListener(this);
		setPinImagesBtn.setOnClickListener(this);
		setLockScreenDetails.setOnClickListener(this);

		setBgText=(TextView)findViewById(R.id.set_bg_text);
		customizeDoneText=(TextView)findViewById(R.id.customize_done_text);
		setLockTypeText=(TextView)findViewById(R.id.set_lock_type_text);
		setPinImagesText=(TextView)findViewById(R.id.set_pin_image_text);
		setLockScreenDetailsText=(TextView)findViewById(R.id.set_lock_screen_details_text);

		setBgText.setTypeface(typeface);
		customizeDoneText.setTypeface(typeface);
		setLockTypeText.setTypeface(typeface);
		setPinImagesText.setTypeface(typeface);
		setLockScreenDetailsText.setTypeface(typeface);

	}

	/**
	 * The done and header back buttons both go through onBackPressed, so either can trigger an
	 * interstitial; the other buttons open screens on top of this one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.customize_done_btn:
				onBackPressed();
				break;
			case R.id.set_lock_type_btn:
				Intent setBt=new Intent(this,LockTypeSetActivity.class);
				startActivity(setBt);
				break;
			case R.id.set_pin_image_btn:
				Intent setPinImages=new Intent(this,PinImagesActivity.class);
				startActivity(setPinImages);
				break;
			case R.id.set_bg_btn:
				Intent setBg=new Intent(this,BackgroundActivity.class);
				startActivity(setBg);
				break;
			case R.id.set_lock_screen_details_btn:
				Intent setLockScreenDetails=new Intent(this,DateTimeFormatActivity.class);
				startActivity(setLockScreenDetails);
				break;
			case R.id.header_back_btn:
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When showInterstitial returns true, finishing waits for onInterstitialClose; when it
		// returns false the screen closes immediately.
		if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
			finish();
		}
	}

	@Override
	public void onInterstitialClose(String actionID) {
		// Only the Back action id, compared case-insensitively, closes the screen.
		if (actionID.equalsIgnoreCase(getString(R.string.Back))) {
			finish();
		}
	}

	@Override
	public void onAppStartLoaded(int checkType, ProviderManager providerManager) {

	}

	@Override
	public void onAppStartReady(boolean visible) {

	}

	@Override
	public void onAppStartAllFailed() {

	}

	@Override
	public void onWAMSBannerReady(String actionID) {
		// Replaces any earlier banner in the holder; a null banner leaves it unchanged.
		View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
		if (banner != null) {
			BannerHolder.removeAllViews();
			BannerHolder.addView(banner);
		}
	}
}
