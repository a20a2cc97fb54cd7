/*
 * Builds the side menu: it inflates the layout, wires the buttons to login, account, backup,
 * share, settings, feedback, help and logout actions, and keeps the header in step with the login
 * state held in GreeApplaction.mUserInfoUnit. initView runs once on creation and again on every
 * onResume, so the user name, the logout and account rows, the avatar background and a
 * live-weather request are rebuilt each time the fragment comes back to the foreground. onPause
 * destroys the weather proxy that initView created. Weather results come back through
 * onWeatherLiveSearched, and logout goes through LogoutPresenter after a confirmation dialog.
 */
package com.talveren.smarthome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.talveren.common.api.entity.GetUserInfoResultEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.systemmanage.AppDataBackUpActivity;
import com.talveren.smarthome.activity.systemmanage.AppDataShareActivity;
import com.talveren.smarthome.activity.systemmanage.FeedbackActivity;
import com.talveren.smarthome.activity.systemmanage.HelpActivity;
import com.talveren.smarthome.activity.systemmanage.ITunesActivity;
import com.talveren.smarthome.activity.systemmanage.LoginActivity;
import com.talveren.smarthome.activity.systemmanage.SettingActivity;
import com.talveren.smarthome.interfaces.IAccountModel;
import com.talveren.smarthome.interfaces.systemmanage.ICommonView;
import com.talveren.smarthome.manager.AccountModel;
import com.talveren.smarthome.presenter.systemmanage.LogoutPresenter;
import com.talveren.smarthome.presenter.systemmanage.ReadUserInfoPresenter;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.view.BLAlert;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuLeftFragment extends BaseFragment implements AMapLocalWeatherListener,ICommonView{
	
	private Button mLoginButton;
	private Button mQQLoginButton;
	private Button mBackupButton;
	private Button mShareButton;
	private Button mSettingButton;
	private Button mLoginOutButton;
	private Button mFeedBackButton;
	private TextView mUserNameView;
	private Button mITunesButton;
	private Button mHelpButton;
	private LinearLayout mLoginOutLayout;
	private LinearLayout mItunesLayout;
	private LogoutPresenter mLogoutPresenter;
	/**
	 * Created by initWeather on each initView call and destroyed and set to null in onPause, so
	 * null here means onPause has run since the last initView.
	 */
	private LocationManagerProxy mLocationManagerProxy;
	private TextView mWeatherPlaceView;
	private TextView mWeatherTemView;
	private TextView mWeatherView;
	private ReadUserInfoPresenter mReadUserInfoPresenter;
	private IAccountModel mIAccountModel;
	
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.menu_left_layout, container, false);
		mReadUserInfoPresenter=new ReadUserInfoPresenter(getActivity());
		mIAccountModel=new AccountModel(getActivity());
		// findView must run before initView and setListener because both dereference the view
		// fields it fills; mLogoutPresenter can be created afterwards since it is only used from a
		// click.
		findView(view);
		initView();
		setListener();
		mLogoutPresenter=new LogoutPresenter(this, getActivity());
		return view;
	}
	
	private void findView(View view)
	{
		mUserNameView=(TextView) view.findViewById(R.id.username_view);
		mLoginButton=(Button) view.findViewById(R.id.btn_login);
		mQQLoginButton=(Button) view.findViewById(R.id.btn_qq_login);
		mBackupButton=(Button) view.findViewById(R.id.btn_backup);
		mShareButton=(Button) view.findViewById(R.id.btn_share);
		mSettingButton=(Button) view.findViewById(R.id.btn_set);
		mLoginOutButton=(Button) view.findViewById(R.id.btn_login_out);
		mFeedBackButton=(Button) view.findViewById(R.id.btn_feedback);
		mITunesButton=(Button) view.findViewById(R.id.btn_itunes);
		mHelpButton=(Button) view.findViewById(R.id.btn_help);
		mWeatherPlaceView = (TextView) view.findViewById(R.id.weather_location);
		mWeatherTemView = (TextView) view.findViewById(R.id.weather_tem);
		mWeatherView = (TextView) view.findViewById(R.id.weather);
		mItunesLayout=(LinearLayout) view.findViewById(R.id.itunes_layout);
		mLoginOutLayout=(LinearLayout) view.findViewById(R.id.login_out_layout);
	}
	
	
	private void setListener()
	{
		mLoginButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Logged in means a non-empty user name and a positive id; only then is the user
				// info read and ITunesActivity opened with the result under the "INTENT_ACTION"
				// extra, while a failed read does nothing visible.
				if(!TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserName())&&GreeApplaction.mUserInfoUnit.getUserId()>0){
					mIAccountModel.readUserInfo(new AccountModel.ResultListener() {
						
						@Override
						public void success(Object result) {
							Intent intent=new Intent();
							intent.setClass(getActivity(), ITunesActivity.class);
							intent.putExtra("INTENT_ACTION", (GetUserInfoResultEntity)result);
							getActivity().startActivity(intent);
						}
						
						@Override
						public void fail(Object result) {
							
						}
					});
				}else{
					toActivity(LoginActivity.class);
				}
			}
		});
		
		mBackupButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// Backup and feedback check only the user id, not the name; an id of 0 or below
				// shows the no_login_hint toast instead of opening the screen.
				if (GreeApplaction.mUserInfoUnit.getUserId()<=0) {
					CommonUtil.toastShow(getActivity(), R.string.no_login_hint);
				} else {
					toActivity(AppDataBackUpActivity.class);
				}
				
			}
		});
		
		mShareButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(AppDataShareActivity.class);
				
			}
		});
		
		
		mSettingButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(SettingActivity.class);
				
			}
		});
		
		
		mLoginOutButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				BLAlert.showAlert(getActivity(), R.string.login_out_hint, new BLAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						// Only button index 0 of the alert starts the logout; any other index does
						// nothing.
						if(whichButton==0)
						{
							mLogoutPresenter.Logout();
						}
					}
				});
				
			}
		});
		
		mQQLoginButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
			}
		});
		
		mFeedBackButton.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (GreeApplaction.mUserInfoUnit.getUserId()<=0) {
					CommonUtil.toastShow(getActivity(), R.string.no_login_hint);
				} else {
					toActivity(FeedbackActivity.class);
				}
				
			}
		});
		
		mITunesButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				// No login check is made here because initView hides mItunesLayout whenever the
				// user is not logged in.
				mIAccountModel.readUserInfo(new AccountModel.ResultListener() {
					
					@Override
					public void success(Object result) {
						Intent intent=new Intent();
						intent.putExtra("INTENT_ACTION", (GetUserInfoResultEntity)result);
						intent.setClass(getActivity(), ITunesActivity.class);
						getActivity().startActivity(intent);
					}
					
					@Override
					public void fail(Object result) {
						
					}
				});
			
				
			}
		});
		
		mHelpButton.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void doOnClick(View v) {
				toActivity(HelpActivity.class);
				
			}
		});
		
		
	}
	
	private <T> void toActivity(Class<T> cla)
	{
		Intent intent=new Intent();
		intent.setClass(getActivity(), cla);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes login state and restarts weather updates, since onPause destroyed the proxy.
		initView();
	}

	@Override
	public void onPause() {
		// Weather updates are requested again by initView in onResume.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}
		super.onPause();
	}
	/** 
	  * Loads the locally cached QQ avatar, or null if the file is missing.
	  */ 
	public Bitmap getQQIcon(String path)
	{
		Bitmap bm = null;
		try {
			File file = new File(path);
			if (file.exists())
			{
		        // decodeFile returns null when the file cannot be decoded, so an unreadable image
		        // also yields null.
		        bm= BitmapFactory.decodeFile(path);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}
	/**
	 * Downloads and decodes an image on the calling thread, returning null on OutOfMemoryError or
	 * IOException; because it does network I/O it must be called off the main thread.
	 */
	public static Bitmap getbitmap(String imageUri) {
		try{
			// 显示网络上的图片
			Bitmap bitmap = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL myFileUrl = new URL(imageUri);
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// decodeStream returns null when the response body is not a decodable image.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = null;
			} catch (IOException e) {
				e.printStackTrace();
				bitmap = null;
			} finally {
				// The stream is closed before the connection is disconnected, and both are
				// released on success and on failure.
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			return bitmap;
		}catch(Throwable e){
			throw e;
		}
		
	}
	/**
	 * Crops the bitmap to a square whose side is the shorter dimension and masks it to a circle,
	 * returning a new bitmap and null for null input.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;

		float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
		// Portrait or square input keeps the top square: 100x200 gives src (0,0,100,100);
		// landscape input keeps the centred square: 200x100 gives left 50, src (50,0,150,100), dst
		// (0,0,100,100) and a 100x100 output.
		if (width <= height) {
		// Integer division happens before the float conversion, so an odd side of 101 gives a
		// radius of 50.
		roundPx = width / 2;
		left = 0;
		top = 0;
		right = width;
		bottom = width;
		height = width;
		dst_left = 0;
		dst_top = 0;
		dst_right = width;
		dst_bottom = width;
		} else {
		roundPx = height / 2;
		left = (width - height) / 2;
		right = width - left;
		top = 0;
		bottom = height;
		width = height;
		dst_left = 0;
		dst_top = 0;
		dst_right = height;
		dst_bottom = height;
		}
		
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
		(int) dst_bottom);
		new RectF(dst);
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so the corners outside the circle stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// The opaque circle acts as the mask for the next draw.
		canvas.drawCircle(roundPx, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the circle is already drawn, so the bitmap shows
		// only inside it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
	
	private void initWeather() {
		// A new proxy is taken on every initView call; onPause destroys it so updates stop while
		// the fragment is hidden.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		// request live weather updates
		mLocationManagerProxy.requestWeatherUpdates(1, this);
	}


	@Override
	public void onWeatherForecaseSearched(AMapLocalWeatherForecast forecast) {
		
	}


	@Override
	public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
		// The three weather views are shown only when a result arrived with error code 0,
		// CommonUtil.isZh is true for the activity and the server host equals the fixed string; a
		// null result short-circuits before getAMapException is called.
		if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0 && CommonUtil.isZh(getActivity()) && GreeApplaction.mSettingUnit.getServerHost().equals("api.vendor.example")) {
			// Even a valid result is hidden while the shared network flag reports no network.
			if(CheckNetworkIsAvailableUtil.networkIsAvailable)
			{
				mWeatherPlaceView.setVisibility(View.VISIBLE);
				mWeatherTemView.setVisibility(View.VISIBLE);
				mWeatherView.setVisibility(View.VISIBLE);
				mWeatherPlaceView.setText(aMapLocalWeatherLive.getCity());
				mWeatherView.setText(aMapLocalWeatherLive.getWeather());
				// The temperature is put into the format_tem_unit string resource rather than
				// shown raw.
				mWeatherTemView.setText(getString(R.string.format_tem_unit, aMapLocalWeatherLive.getTemperature()));
			}else{
				mWeatherPlaceView.setVisibility(View.GONE);
				mWeatherTemView.setVisibility(View.GONE);
				mWeatherView.setVisibility(View.GONE);
			}
		}else{
			mWeatherPlaceView.setVisibility(View.GONE);
			mWeatherTemView.setVisibility(View.GONE);
			mWeatherView.setVisibility(View.GONE);
		}
	}
	


	@Override
	public void initView() {
		initWeather();
		// Same login test as the login button, so the header and the button's action always agree.
		if(!TextUtils.isEmpty(GreeApplaction.mUserInfoUnit.getUserName())&&GreeApplaction.mUserInfoUnit.getUserId()>0){
			mUserNameView.setText(GreeApplaction.mUserInfoUnit.getUserName());
			mLoginOutLayout.setVisibility(View.VISIBLE);
			mItunesLayout.setVisibility(View.VISIBLE);
			// For user type 1 the default icon shows at once and the cached avatar replaces it
			// later if the file exists; other types keep the default icon.
			if(GreeApplaction.mUserInfoUnit.getUserType()==1){
				mLoginButton.setBackgroundResource(R.drawable.default_icon);
				 new Thread(new Runnable(){
					   @Override
					   public void run() {
					    // The cached file is named after the user id, e.g. id 42 gives
					    // SettingsEntity.QQ_ICON + "/42.png".
					    String path = SettingsEntity.QQ_ICON+"/"+GreeApplaction.mUserInfoUnit.getUserId()+".png";
					    if(path!=null){
					     final Bitmap bitmap= getQQIcon(path);
					     // A missing or undecodable file leaves the default icon in place.
					     if(bitmap==null){
					      return;
					     }
					     final Drawable drawable=new BitmapDrawable(bitmap);
					     // The decode runs on a worker thread, but views may only be changed on
					     // the UI thread, so the background change is posted to the button.
					     mLoginButton.post(new Runnable(){
					      @Override
					      @SuppressLint("NewApi")
					      public void run() {
					    	  mLoginButton.setBackground(drawable);
					       }
					     });
					     
					    }
					   }
					  }).start();
			}else{
				mLoginButton.setBackgroundResource(R.drawable.default_icon);
			}
			// While logged in the avatar shows behind the account word.
			mLoginButton.setText(R.string.itunes);
		}else{
			mUserNameView.setText("");
			mLoginOutLayout.setVisibility(View.GONE);
			mItunesLayout.setVisibility(View.GONE);
			// Resource id 0 removes the background, so a logged-out button shows only the login
			// text.
			mLoginButton.setBackgroundResource(0);
			mLoginButton.setText(R.string.login);
		}
	}

	@Override
	public void backActivity() {
		
	}

	@Override
	public void toActivity() {
		
	}
}
