/*
 * Drives the control screen for a networked music box: a cover-flow gallery of six source disks, a
 * two-page pager (source info and that source's track list), volume, key and power controls, and a
 * battery display. Each user action builds a parameter entity and sends it through the shared
 * socket accessor, and reply callbacks update the playing-state fields and redraw. While resumed,
 * a timer thread polls device and playback status every three seconds and posts refreshView to the
 * UI thread. The mInControl flag is shared by all these paths: user gestures and pending commands
 * set it so that polling does not overwrite what the user is changing.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.talveren.common.entity.HttpBaseResultEntity;
import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.net.JSONAccessor;
import com.talveren.common.net.JSONScoketAccessor;
import com.talveren.common.net.JSONScoketAccessor.AccessListener;
import com.talveren.common.util.BitMapHelpUtil;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshBase.Mode;
import com.talveren.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.thirdpart.M1BindSoureListActivity;
import com.talveren.smarthome.activity.thirdpart.M1VersionActivity;
import com.talveren.smarthome.adapter.M1MusicAdapter;
import com.talveren.smarthome.application.GreeCommonApplication;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.BindSoureInfoEntity;
import com.talveren.smarthome.entity.M1BaseCommandParamEntity;
import com.talveren.smarthome.entity.M1BindSourceResultEntity;
import com.talveren.smarthome.entity.M1ConstatEntity;
import com.talveren.smarthome.entity.M1InfoEntity;
import com.talveren.smarthome.entity.M1KeyParamEntity;
import com.talveren.smarthome.entity.M1PalyInfoResultEntity;
import com.talveren.smarthome.entity.M1PlayCurrentSourceParamEntity;
import com.talveren.smarthome.entity.M1PlaySourceParamEntity;
import com.talveren.smarthome.entity.M1QueryDeviceInfoResultEntity;
import com.talveren.smarthome.entity.M1QueryInfoParamEntity;
import com.talveren.smarthome.entity.M1QueryMusicListParamEntity;
import com.talveren.smarthome.entity.M1QueryMusicListResultEntity;
import com.talveren.smarthome.entity.M1QueryMusicListResultEntity.MusicInfo;
import com.talveren.smarthome.entity.M1RemoteVersionResultEntity;
import com.talveren.smarthome.entity.M1SetVoiceParamEntity;
import com.talveren.smarthome.entity.M1VersionInfoResultEntity;
import com.talveren.smarthome.view.BLAlert;
import com.talveren.smarthome.view.FancyCoverFlow;
import com.talveren.smarthome.view.FancyCoverFlowAdapter;
import com.talveren.smarthome.view.FlowIndicatorImageView;
import com.talveren.smarthome.view.MultiDirectionSlidingDrawer;
import com.talveren.smarthome.view.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.talveren.smarthome.view.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.talveren.smarthome.view.MusicPlayView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

/**
 * The fragment keeps its own copies of device and playback info. Polling replaces them, and the
 * views are redrawn from them, never read back from the views.
 */
public class M1HomeFragment extends BaseFragment {

	private ImageView mM1BackGroudView;
	private ImageView mPlaySourceButton;
	private ImageView mM1DrawerView;
	private Button mPowerButton;
	private Button mPlayTypeButton;
	private Button mPrevMusicButton;
	private Button mNextMusicButton;
	private ImageView mBatteryValueView;
	private ImageView mPlaySourceView;
	private View mPlaySourceInfoView;
	private View mPlayMusicListView;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private ListView mMusicListView;
	private SeekBar mVoiceSeekBar;
	private ViewPager mSourceInfoPager;
	private RelativeLayout mCurrentPlayLayout;
	private MusicPlayView mCurrentPlayStateView;
	private TextView mCurrentPlayMusicNameView;

	private TextView mPlayMusicNameView;
	private ImageView mBoundSourceTypeView;
	private TextView mSourceNameView;
	private ImageView mSleepModeButton;
	private ImageView mBoudShortcut;
	private ImageView mBatteryChargeIcon;

	private TextView mInLoadingView;
	private FinalBitmap mBitmapUtils;
	private LinearLayout mHanderLayout;

	/**
	 * Pages for mSourceInfoPager in fixed order: index 0 is the source-info page and index 1 the
	 * track list, which refreshView relies on when it checks getCurrentItem() == 1.
	 */
	private List<View> mSourceInfoViewList = new ArrayList<View>();

	private FancyCoverFlow mSourceGallery;
	private MultiDirectionSlidingDrawer mSildDrawerView;
	private FancyCoverFlowSampleAdapter mSoureAdapter;
	private FlowIndicatorImageView mFlowIndicatorImageView;

	private ManageDeviceEntity mDevice;
	/**
	 * One accessor serves every command. execute(...) with a listener replies through a callback,
	 * while access(...) blocks and is called only from background threads (timer and AsyncTasks)
	 * here.
	 */
	private JSONScoketAccessor mJsonScoketAccessor;
	/**
	 * Cached device info taken from the controlled device entity at creation; queryM1Info later
	 * swaps in fresh device results and writes them back to it.
	 */
	private M1InfoEntity mM1Info;
	private M1QueryDeviceInfoResultEntity mM1DeviceInfo;

	private M1PalyInfoResultEntity mM1PalyInfo;

	private Timer mQueryM1InfoTimer;
	/**
	 * Source string the device reports as playing. Its index in M1ConstatEntity.SOURCE_ARRAY gives
	 * mPlaySourcePosition.
	 */
	private String mPlaySource;
	/**
	 * True when the device status is "play" or "loading", or after a successful play command; it
	 * selects between the spinning disk and the play button.
	 */
	private boolean mInPlaySource;

	private M1MusicAdapter mM1MusicAdapter;
	private List<MusicInfo> mMusicList = new ArrayList<M1QueryMusicListResultEntity.MusicInfo>();
	/**
	 * Zero-based index of the last loaded track page; -1 means nothing is loaded, so the next
	 * request asks for page 0 (mMusicPage + 1).
	 */
	private int mMusicPage = -1;
	/**
	 * Total page count from the last track-list reply; together with mMusicPage it decides in
	 * queryMusicList when paging stops.
	 */
	private int mMusicTotalPage = 0;
	/**
	 * Bound URL last seen for the centered source. It starts null so the first refreshView records
	 * it without reloading; any later change clears and reloads the track list.
	 */
	private String mBoundSoureUrl;
	/**
	 * Set while the user is touching the gallery or a command awaits its reply. refreshView then
	 * leaves the seek bar and play button alone, and initPlayView returns at once.
	 */
	private boolean mInControl = false;
	private Animation mPlaySourceAnim;
	
	/**
	 * Disk images for the gallery; a gallery position indexes both this array and
	 * M1ConstatEntity.SOURCE_ARRAY, so the two must stay aligned.
	 */
	private int[] mSouresImages = { R.drawable.m1_d1, R.drawable.m1_d2, R.drawable.m1_d3, R.drawable.m1_d4, R.drawable.m1_d5, R.drawable.m1_d6, };

	/**
	 * Gallery position of the source being played. It defaults to 0 until initView or polling
	 * finds the playing source.
	 */
	private int mPlaySourcePosition;
	Handler mHandler = new Handler();
	/**
	 * Posted 700 ms after the gallery selection last changed. If the user has let go and the play
	 * button is still hidden, it shows the loading label and the current-play panel. The label
	 * bridges the gap until the next poll's refreshView shows either the disk or the play button.
	 */
	Runnable mDismissOnScreenControlRunner = new Runnable() {
		public void run() {

			if (!mInControl) {

				if (mPlaySourceButton.getVisibility() != View.VISIBLE) {
					mInLoadingView.setVisibility(View.VISIBLE);
					refreshPlayMusicView();
				}
			}
		}
	};

	/**
	 * Builds the fragment once. The order matters: the pager pages must be inflated before
	 * findView, which looks up views inside them, and the adapters must exist before initView
	 * selects a gallery item and loads the track list.
	 */
	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m1_home_layout, container, false);
		mDevice = (ManageDeviceEntity) GreeApplaction.mControlDevice;
		mM1Info = mDevice.getM1Info();
		mM1DeviceInfo = mM1Info.getM1QueryDeviceInfoResult();
		mM1PalyInfo = mM1Info.getM1PalyInfoResult();
		mBitmapUtils = BitMapHelpUtil.getBitmapUtils(getActivity());
		mJsonScoketAccessor = new JSONScoketAccessor(getActivity(), GreeCommonApplication.mBlNetworkUnit);

		initSourceInfoView();
		initAnim();
		findView(view);
		setListener();

		mSoureAdapter = new FancyCoverFlowSampleAdapter();
		mSourceGallery.setAdapter(mSoureAdapter);
		mSourceGallery.setUnselectedAlpha(1.0f);
		mSourceGallery.setUnselectedSaturation(0.0f);
		mSourceGallery.setUnselectedScale(0.5f);
		mSourceGallery.setMaxRotation(0);
		mSourceGallery.setScaleDownGravity(0.5f);
		mSourceGallery.setActionDistance(300);
		// Spacing is computed as (P_WIDTH - 1.5 CD widths) / 4 in integer math. For example, with
		// P_WIDTH 1080 and 150 dp converting to 450 px, this gives (1080 - 675) / 4 = 101.
		mSourceGallery.setSpacing((SettingsEntity.P_WIDTH - CommonUtil.dip2px(getActivity(), 150) * 3 / 2) / 4);

		mM1MusicAdapter = new M1MusicAdapter(getActivity(), mMusicList);
		mMusicListView.setAdapter(mM1MusicAdapter);
		mSourceInfoPager.setAdapter(new SourceInfoPagerAdapter(mSourceInfoViewList));

		initView();

		// The firmware check runs on a background thread and may show an update prompt later; it
		// does not block screen creation.
		new CheckVersionTask().execute();
		return view;
	}

	private void initAnim() {
		// The disk rotation animation is loaded once and reused. initPlayView starts it only when
		// the disk view has no animation, so repeated polls do not restart it.
		mPlaySourceAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.cd_anim);
	}

	private void initSourceInfoView() {
		// The pages are inflated without a parent; SourceInfoPagerAdapter attaches and detaches
		// them as the pager needs.
		mPlaySourceInfoView = getActivity().getLayoutInflater().inflate(R.layout.m1_play_soure_inf_layout, null);
		mPlayMusicListView = getActivity().getLayoutInflater().inflate(R.layout.m1_soure_music_list_layout, null);
		mSourceInfoViewList.add(mPlaySourceInfoView);
		mSourceInfoViewList.add(mPlayMusicListView);
	}

	private void findView(View view) {
		mSourceInfoPager = (ViewPager) view.findViewById(R.id.source_info_pager);
		mSildDrawerView = (MultiDirectionSlidingDrawer) view.findViewById(R.id.drawer);
		mPowerButton = (Button) view.findViewById(R.id.btn_power);
		mPlayTypeButton = (Button) view.findViewById(R.id.pb_type);
		mPrevMusicButton = (Button) view.findViewById(R.id.btn_prev_music);
		mNextMusicButton = (Button) view.findViewById(R.id.btn_next_music);
		mBatteryValueView = (ImageView) view.findViewById(R.id.battery_value);
		mBatteryChargeIcon = (ImageView) view.findViewById(R.id.battery_charge_icon);
		mPlaySourceView = (ImageView) view.findViewById(R.id.iv_cur_cd);
		mM1BackGroudView = (ImageView) view.findViewById(R.id.m1_background);
		mM1DrawerView = (ImageView) view.findViewById(R.id.drawer_handle_view);
		mPlaySourceButton = (ImageView) view.findViewById(R.id.btn_surce_play);
		mInLoadingView = (TextView) view.findViewById(R.id.in_loading_view);
		mMuteButton = (ImageView) view.findViewById(R.id.btn_mute);
		mHighButton = (ImageView) view.findViewById(R.id.btn_high);
		// These controls live on the pager's info page, so they are looked up in that page rather
		// than in the fragment root.
		mSleepModeButton = (ImageView) mPlaySourceInfoView.findViewById(R.id.btn_sleep_mode);
		mBoudShortcut = (ImageView) mPlaySourceInfoView.findViewById(R.id.btn_bound_shortcut);
		mBoundSourceTypeView = (ImageView) mPlaySourceInfoView.findViewById(R.id.icon_soucre);
		mSourceNameView = (TextView) mPlaySourceInfoView.findViewById(R.id.source_name);
		mPlayMusicNameView = (TextView) mPlaySourceInfoView.findViewById(R.id.play_music_name);
		mCurrentPlayLayout = (RelativeLayout) mPlaySourceInfoView.findViewById(R.id.current_play_layout);
		mCurrentPlayMusicNameView = (TextView) mPlaySourceInfoView.findViewById(R.id.current_play_music_name);
		mCurrentPlayStateView = (MusicPlayView) mPlaySourceInfoView.findViewById(R.id.current_play_play_state);
		mSourceGallery = (FancyCoverFlow) view.findViewById(R.id.directory_gallery);
		mFlowIndicatorImageView = (FlowIndicatorImageView) view.findViewById(R.id.icon_point_view);
		mVoiceSeekBar = (SeekBar) view.findViewById(R.id.sb_vol);
		mHanderLayout = (LinearLayout) view.findViewById(R.id.handle);
		mMusicListView = (ListView) mPlayMusicListView.findViewById(R.id.music_listview);
		mPullToRefreshScrollView = (PullToRefreshScrollView) mPlayMusicListView.findViewById(R.id.pull_music_list);
		// Only pulling up past the end triggers a refresh, which loads the next track page rather
		// than reloading from the start.
		mPullToRefreshScrollView.setMode(Mode.PULL_FROM_END);
		

	}

	private void setListener() {

		// Opens the binding list for the source centered in the gallery, passing its SOURCE_ARRAY
		// string, not the one currently playing.
		mBoudShortcut.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), M1BindSoureListActivity.class);
				intent.putExtra("INTENT_ACTION", M1ConstatEntity.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
				startActivity(intent);
			}
		});

		mSildDrawerView.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				// When the drawer closes, the handle shows the down arrow and the "show sources"
				// label and drops its background; the open listener below reverses all three.
				mM1DrawerView.setScaleType(ScaleType.FIT_START);
				mM1DrawerView.setImageResource(R.drawable.m1_drawer_down);
				((TextView) mHanderLayout.findViewById(R.id.drawer_handle_word)).setText(R.string.label_show_sources);
				mHanderLayout.setBackgroundDrawable(null);
			}
		});

		mSildDrawerView.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mM1DrawerView.setScaleType(ScaleType.CENTER_INSIDE);
				mM1DrawerView.setImageResource(R.drawable.m1_draw_up);
				((TextView) mHanderLayout.findViewById(R.id.drawer_handle_word)).setText(R.string.label_hide_sources);
				mHanderLayout.setBackgroundColor(getResources().getColor(R.color.m1_music_bg));
			}
		});

		mSourceInfoPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// On a page switch, the adapter highlights the playing track only when the
				// centered source is the playing one; -1 clears the highlight.
				mM1MusicAdapter.setPlayMusicId(mPlaySourcePosition == mSourceGallery.getSelectedItemPosition() ? mM1PalyInfo.getId() : -1, mInPlaySource);
				mFlowIndicatorImageView.setSeletion(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPowerButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				int dialogTitleId = 0;
				// The confirmation text depends on whether the device reports adapter == 1, the
				// same flag refreshBatteryView uses for the charge icon. Only button 0 sends
				// power-off.
				if (mM1DeviceInfo.getAdapter() == 1) {
					dialogTitleId = R.string.close_m1_hint;
				} else {
					dialogTitleId = R.string.close_m1_hint_no_adapter;
				}

				BLAlert.showAlert(getActivity(), dialogTitleId, new BLAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						if (whichButton == 0) {
							closeM1();
						}
					}

				});

			}
		});

		mSourceGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the playing source toggles it. When paused, a known mPlaySource resumes
				// with playCurrentSource; otherwise the source is started from scratch. A tap on
				// any other source starts it only if it is already the centered item.
				if (mPlaySourcePosition == position) {
					if (mInPlaySource) {
						pauseSouce();
					} else {
						if (Arrays.asList(M1ConstatEntity.SOURCE_ARRAY).contains(mPlaySource)) {
							playCurrentSource();
						} else {
							playSource(position);
						}
					}
				} else {
					if (mSourceGallery.getSelectedItemPosition() == position) {
						playSource(position);
					}

				}

			}
		});

		mSourceGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Every selection change restarts the 700 ms delay, so the loading label appears
				// only once scrolling settles.
				scheduleDismissOnScreenControls();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mSourceGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// On touch down, the disk, play button and loading label are hidden and mInControl
				// is set, so polling does not redraw them under the finger.
				case MotionEvent.ACTION_DOWN:
					mInLoadingView.setVisibility(View.GONE);
					mPlaySourceView.setVisibility(View.GONE);
					mPlaySourceButton.setVisibility(View.GONE);
					mPlaySourceView.clearAnimation();
					mInControl = true;
					break;
				case MotionEvent.ACTION_MOVE:
					// During a drag the views are hidden again only if something made the disk
					// visible after touch down.
					if (mPlaySourceView.getVisibility() == View.VISIBLE) {
						mInLoadingView.setVisibility(View.GONE);
						mPlaySourceButton.setVisibility(View.GONE);
						mPlaySourceView.setVisibility(View.GONE);
						mPlaySourceView.clearAnimation();
					}

					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mInControl = false;
					break;
				}
				// Returning false lets the gallery still handle the same events for scrolling and
				// clicks.
				return false;
			}
		});

		mVoiceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Volume is sent once, when the thumb is released. mInControl stays set until the
				// reply arrives, so a poll in between does not move the thumb back to the old
				// value.
				M1SetVoiceParamEntity m1SetVoiceParamEntity = new M1SetVoiceParamEntity();
				m1SetVoiceParamEntity.setValue(seekBar.getProgress());
				mInControl = true;
				mJsonScoketAccessor.execute(mDevice, m1SetVoiceParamEntity, HttpBaseResultEntity.class, new AccessListener() {

					@Override
					public <T> void complete(T resultObject) {
						mInControl = false;
					}
				});
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull at the end loads one more page; queryMusicList stops once the last
				// page is in.
				queryMusicList();
			}
		});

		mMusicListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter shares mMusicList, so a row position indexes that list directly.
				playMusicSource(mMusicList.get(position).getId());
			}
		});

		mPlayTypeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The play type belongs to the playing source's binding and is changed in place on
				// the cached entity before the device confirms. Values below PLAY_ORDER step up by
				// one, and PLAY_ORDER or anything above wraps to PLAY_LIST.
				BindSoureInfoEntity bindSourceInfo = queryBindSourceInfo(mPlaySource);
				if (bindSourceInfo != null) {
					if (bindSourceInfo.getPbType() < M1ConstatEntity.PBType.PLAY_ORDER) {
						bindSourceInfo.setPbType(bindSourceInfo.getPbType() + 1);
					} else {
						bindSourceInfo.setPbType(M1ConstatEntity.PBType.PLAY_LIST);
					}

					setSourcePlayType(bindSourceInfo);
				} else {
					CommonUtil.toastShow(getActivity(), R.string.please_bound_source);
				}

			}
		});

		mPrevMusicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passKey(M1ConstatEntity.KEY.PREV);
			}
		});

		mNextMusicButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				passKey(M1ConstatEntity.KEY.NEXT);
			}
		});

		mMuteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The thumb is updated locally before the MUTE key is sent: if not muted it drops
				// to 0, otherwise it returns to the stored volume. The next poll sets it from the
				// device's mute flag anyway.
				if (mM1DeviceInfo.getMute() == 0) {
					mVoiceSeekBar.setProgress(0);
				} else {
					mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());
				}
				passKey(M1ConstatEntity.KEY.MUTE);
			}
		});

		mHighButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps straight to volume 15 with no reply listener, so mInControl is not touched
				// and the next poll may show the device's value.
				M1SetVoiceParamEntity m1SetVoiceParamEntity = new M1SetVoiceParamEntity();
				m1SetVoiceParamEntity.setValue(15);
				mVoiceSeekBar.setProgress(15);
				mJsonScoketAccessor.execute(mDevice, m1SetVoiceParamEntity, HttpBaseResultEntity.class, null);
			}
		});

		mSleepModeButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {

				// A sleepMode of 1 means the mode is on, so the dialog offers to turn it off (0);
				// any other value offers to turn it on (1).
				if (mM1DeviceInfo.getSleepMode() == 1) {
					showSleepModeAlert(0, R.string.sleep_mode_close_hint);
				} else {
					showSleepModeAlert(1, R.string.sleep_mode_hint);
				}
			}

		});

	}

	/**
	 * On confirmation (button 0), the icon changes at once to the requested state; refreshView
	 * later redraws it from the polled sleepMode.
	 */
	private void showSleepModeAlert(final int enable, int messageId) {
		BLAlert.showAlert(getActivity(), messageId, new BLAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {

					if (enable == 1) {
						mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode_pre);
					} else {
						mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode);
					}

					setSleepMode(enable);
				}
			}
		});
	}

	/**
	 * Reuses the volume parameter entity with its command replaced by "sleepMode", carrying 0 or 1
	 * as the value. mInControl is cleared on any reply, including a null one.
	 */
	private void setSleepMode(int enable) {
		mInControl = true;
		M1SetVoiceParamEntity m1SetVoiceParamEntity = new M1SetVoiceParamEntity();
		m1SetVoiceParamEntity.setCommand("sleepMode");
		m1SetVoiceParamEntity.setValue(enable);
		mJsonScoketAccessor.execute(mDevice, m1SetVoiceParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				mInControl = false;
			}
		});
	}

	private void scheduleDismissOnScreenControls() {
		// Removing the pending runnable first means only the last of several quick selections
		// fires.
		mHandler.removeCallbacks(mDismissOnScreenControlRunner);
		mHandler.postDelayed(mDismissOnScreenControlRunner, 700);
	}

	/**
	 * Sends the changed binding as a one-element list under "source-setting". The play-type icon
	 * is redrawn only on code 200, even though the entity was already changed.
	 */
	private void setSourcePlayType(final BindSoureInfoEntity bindSourceInfo) {
		M1BindSourceResultEntity m1BindSoureResultEntity = new M1BindSourceResultEntity();
		m1BindSoureResultEntity.setCommand("source-setting");
		List<BindSoureInfoEntity> map = new ArrayList<BindSoureInfoEntity>();
		map.add(bindSourceInfo);
		m1BindSoureResultEntity.setMap(map);
		mJsonScoketAccessor.execute(mDevice, m1BindSoureResultEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;

				if (result != null && result.getCode() == 200) {
					initPlayTypeButton(bindSourceInfo);
				}
			}
		});
	}

	/**
	 * Plays one track of the centered source. On code 200 the centered source becomes the playing
	 * one, and the disk is redrawn.
	 */
	private void playMusicSource(int musicId) {
		M1PlaySourceParamEntity m1PlaySourceParamEntity = new M1PlaySourceParamEntity();
		m1PlaySourceParamEntity.setMusic(mSourceGallery.getSelectedItemPosition(), musicId);

		mJsonScoketAccessor.execute(mDevice, m1PlaySourceParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;

				if (result != null && result.getCode() == 200) {
					mPlaySourcePosition = mSourceGallery.getSelectedItemPosition();
					mPlaySource = M1ConstatEntity.SOURCE_ARRAY[mPlaySourcePosition];
					mInPlaySource = true;
					
					initPlayView();
				}
			}
		});
	}

	/**
	 * Resets paging and empties the list before loading page 0 for the centered source. An unbound
	 * source shows the unbound hint and leaves the list empty.
	 */
	private void onCDSelected() {
		mMusicTotalPage = 0;
		mMusicPage = -1;
		mMusicList.clear();
		mM1MusicAdapter.notifyDataSetChanged();

		BindSoureInfoEntity bindSourceInfo = queryBindSourceInfo(M1ConstatEntity.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
		if (bindSourceInfo != null) {
			mSourceNameView.setText(bindSourceInfo.getName());
			queryMusicList();
		} else {
			mSourceNameView.setText(R.string.unbind_source_hint);
		}

	}

	/**
	 * Linear search of the cached binding list by source string; the first match is returned, and
	 * null means the source is unbound.
	 */
	private BindSoureInfoEntity queryBindSourceInfo(String source) {
		for (BindSoureInfoEntity bindSourceInfo : mM1Info.getM1BindSourceResult().getMap()) {
			if (bindSourceInfo.getSource().equals(source)) {
				return bindSourceInfo;
			}
		}
		return null;
	}

	/**
	 * Each volume key press moves the thumb one step, clamped to 0..max. The send is delayed 600
	 * ms and rescheduled on each press, so a burst of presses sends only the final value; for
	 * example, three quick presses from 8 send 11 once.
	 */
	public void volumeChange(int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVoiceSeekBar.getProgress() > 0) {
			mInControl = true;
			mVoiceSeekBar.setProgress(mVoiceSeekBar.getProgress() - 1);
			mSetVolumeHandler.removeCallbacks(mSetVolumeRunable);
			mSetVolumeHandler.postDelayed(mSetVolumeRunable, 600);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && mVoiceSeekBar.getProgress() < mVoiceSeekBar.getMax()) {
			mInControl = true;
			mVoiceSeekBar.setProgress(mVoiceSeekBar.getProgress() + 1);
			mSetVolumeHandler.removeCallbacks(mSetVolumeRunable);
			mSetVolumeHandler.postDelayed(mSetVolumeRunable, 600);
		}
	}

	Handler mSetVolumeHandler = new Handler();
	/**
	 * Reads the thumb position when it runs, not when it was posted, so it carries the last value
	 * from the volume-key burst.
	 */
	Runnable mSetVolumeRunable = new Runnable() {

		@Override
		public void run() {
			M1SetVoiceParamEntity m1SetVoiceParamEntity = new M1SetVoiceParamEntity();
			m1SetVoiceParamEntity.setValue(mVoiceSeekBar.getProgress());
			mJsonScoketAccessor.execute(mDevice, m1SetVoiceParamEntity, HttpBaseResultEntity.class, new AccessListener() {

				@Override
				public <T> void complete(T resultObject) {
					mInControl = false;
				}
			});
		}
	};
	private ImageView mHighButton;
	private ImageView mMuteButton;

	/**
	 * Sends a single key code such as PREV, NEXT or MUTE. mInControl guards the screen until any
	 * reply arrives.
	 */
	private void passKey(int value) {
		M1KeyParamEntity m1KeyParamEntity = new M1KeyParamEntity();
		m1KeyParamEntity.setValue(value);
		mInControl = true;
		mJsonScoketAccessor.execute(mDevice, m1KeyParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				mInControl = false;
			}
		});

	}

	/**
	 * Power-off; only a reply with code 200 finishes the host activity and plays the exit
	 * animation.
	 */
	private void closeM1() {

		M1KeyParamEntity m1KeyParamEntity = new M1KeyParamEntity();
		m1KeyParamEntity.setValue(M1ConstatEntity.KEY.POWER_OFF);
		mJsonScoketAccessor.execute(mDevice, m1KeyParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {

				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;
				if (result != null) {
					if (result.getCode() == 200) {
						getActivity().finish();
						getActivity().overridePendingTransition(0, R.anim.close_m1_anim);
					}
				}

			}
		});
	}

	/**
	 * Resumes the paused source using the PLAY key plus the centered gallery index as src. The
	 * play state and disk are updated when the reply arrives, whatever it holds.
	 */
	private void playCurrentSource() {
		M1PlayCurrentSourceParamEntity m1KeyParamEntity = new M1PlayCurrentSourceParamEntity();
		m1KeyParamEntity.setValue(M1ConstatEntity.KEY.PLAY);
		m1KeyParamEntity.setSrc(mSourceGallery.getSelectedItemPosition());

		mJsonScoketAccessor.execute(mDevice, m1KeyParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {
				mInPlaySource = true;
				initPlayView();
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;

				if (result != null && result.getCode() == 200) {
					mInPlaySource = true;
					initPlayView();
				}
			}
		});
	}

	/**
	 * Sends PAUSE; the play state is cleared and the play button shown when the reply arrives.
	 */
	private void pauseSouce() {
		M1KeyParamEntity m1KeyParamEntity = new M1KeyParamEntity();
		m1KeyParamEntity.setValue(M1ConstatEntity.KEY.PAUSE);
		mJsonScoketAccessor.execute(mDevice, m1KeyParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {

				mInPlaySource = false;
				initPlayView();
				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;

				if (result != null && result.getCode() == 200) {
					mInPlaySource = false;
					initPlayView();
				}
			}
		});

	}

	/**
	 * Starts a source by gallery index. On code 200 the playing fields are updated, the disk is
	 * redrawn and the track list is reloaded for it.
	 */
	private void playSource(final int position) {
		M1PlaySourceParamEntity m1PlaySourceParamEntity = new M1PlaySourceParamEntity();
		m1PlaySourceParamEntity.setValue(position);

		mJsonScoketAccessor.execute(mDevice, m1PlaySourceParamEntity, HttpBaseResultEntity.class, new AccessListener() {

			@Override
			public <T> void complete(T resultObject) {

				HttpBaseResultEntity result = (HttpBaseResultEntity) resultObject;

				if (result != null && result.getCode() == 200) {
					mPlaySourcePosition = position;
					mInPlaySource = true;
					mPlaySource = M1ConstatEntity.SOURCE_ARRAY[position];
					initPlayView();
					onCDSelected();
				}
			}
		});
	}

	private void queryMusicList() {

		// Stops when the last page is loaded. For example, with 3 pages (0..2), mMusicPage 2 >= 2
		// ends paging. onRefreshComplete still runs so the pull header closes.
		if (mMusicPage != -1 && mMusicPage >= mMusicTotalPage - 1) {
			mPullToRefreshScrollView.onRefreshComplete();
		} else {
			BindSoureInfoEntity bindSourceInfo = queryBindSourceInfo(M1ConstatEntity.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
			if (bindSourceInfo != null) {
				new QueryMusicListTask().execute(bindSourceInfo.getSource());
			}
		}
	}

	/**
	 * Runs the blocking track-list request off the UI thread and merges the reply on it.
	 */
	class QueryMusicListTask extends AsyncTask<String, Void, M1QueryMusicListResultEntity> {

		@Override
		protected M1QueryMusicListResultEntity doInBackground(String... params) {

			M1QueryMusicListParamEntity m1QueryInfoParam = new M1QueryMusicListParamEntity();
			m1QueryInfoParam.setCommand("sourcemusic-query");
			// The page number is read when the task runs, so it follows any reset made by
			// onCDSelected or polling before then.
			m1QueryInfoParam.setPage(mMusicPage + 1);
			m1QueryInfoParam.setValue(params[0]);
			return mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1QueryMusicListResultEntity.class);
		}

		@Override
		protected void onPostExecute(M1QueryMusicListResultEntity result) {
			super.onPostExecute(result);

			// The pull header is closed even when the request fails or returns no list.
			mPullToRefreshScrollView.onRefreshComplete();
			if (result != null && result.getMap() != null) {

				// When page 0 arrives, entries already in the list are dropped first, so a reset
				// followed by a late reply does not duplicate tracks.
				if (mMusicPage == -1) {
					mMusicList.clear();
				}

				mMusicTotalPage = result.getTotal();
				mMusicPage = result.getPage();
				mMusicList.addAll(result.getMap());
				mM1MusicAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Re-reads the device's info holder, then starts polling once per resume. The first poll comes
	 * after 2 s and then every 3 s, on the timer's thread. The single parameter entity is reused,
	 * and its command is switched on each poll.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mM1Info = mDevice.getM1Info();

		final M1QueryInfoParamEntity m1QueryInfoParam = new M1QueryInfoParamEntity();

		if (mQueryM1InfoTimer == null) {
			mQueryM1InfoTimer = new Timer();
			mQueryM1InfoTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					queryM1Info(m1QueryInfoParam);
				}
			}, 2000, 3000);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling stops future polls. Setting the field to null lets the next onResume create a
		// new timer.
		if (mQueryM1InfoTimer != null) {
			mQueryM1InfoTimer.cancel();
			mQueryM1InfoTimer = null;
		}
	}

	/**
	 * Runs on the timer thread with two blocking requests: "request-dev" for device state, then
	 * "request-pb" for playback. View changes are posted with runOnUiThread. Any exception is
	 * logged, and that tick is skipped.
	 */
	private void queryM1Info(M1QueryInfoParamEntity m1QueryInfoParam) {
		try {
			m1QueryInfoParam.setCommand("request-dev");
			M1QueryDeviceInfoResultEntity m1QueryDeviceInfoResult = mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1QueryDeviceInfoResultEntity.class);
			if (m1QueryDeviceInfoResult != null) {

				// The track list reloads when the sd value changes, or when list_change changes
				// and is now 1. Paging is reset to -1, and the pull view is set to its refreshing
				// state.
				if (m1QueryDeviceInfoResult.getSd() != mM1DeviceInfo.getSd() || (m1QueryDeviceInfoResult.getList_change() != mM1DeviceInfo.getList_change() && m1QueryDeviceInfoResult.getList_change() == 1)) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mMusicPage = -1;
							mMusicTotalPage = 0;
							mMusicList.clear();
							mM1MusicAdapter.notifyDataSetChanged();
							mPullToRefreshScrollView.setRefreshing();
						}
					});

				}

				mM1DeviceInfo = m1QueryDeviceInfoResult;
				// The new device info is also stored on the device entity, so that entity's holder
				// matches what this screen shows.
				mDevice.getM1Info().setM1QueryDeviceInfoResult(mM1DeviceInfo);
			}

			m1QueryInfoParam.setCommand("request-pb");

			M1PalyInfoResultEntity m1PalyInfoResult = mJsonScoketAccessor.access(mDevice, m1QueryInfoParam, M1PalyInfoResultEntity.class);
			if (m1PalyInfoResult != null) {

				mM1PalyInfo = m1PalyInfoResult;

				// mPlaySourcePosition changes only if the new source string appears in
				// SOURCE_ARRAY; an unknown source keeps the old position.
				if (!mM1PalyInfo.getSource().equals(mPlaySource)) {
					mPlaySource = mM1PalyInfo.getSource();
					for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
						if (mPlaySource.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
							mPlaySourcePosition = i;
						}
					}
				}
				mInPlaySource = mM1PalyInfo.getStatus().equals("play") || mM1PalyInfo.getStatus().equals("loading");
			}

			// refreshView is posted on every tick, even when both requests returned null, so it
			// redraws from the previous values.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refreshView();
				}
			});

		} catch (Exception e) {
			LogUtil.i("query m1 info err", e.getMessage(), e);
		}
	}

	/**
	 * Redraws everything from the cached info. Polling calls it, and so does initView.
	 */
	private void refreshView() {

		// The seek bar is left alone while it has focus or the user is in control, so a drag or an
		// unsent volume change is not overwritten.
		if (!mVoiceSeekBar.isFocused() && !mInControl) {
			if (mM1DeviceInfo.getMute() == 1) {
				mVoiceSeekBar.setProgress(0);
			} else {
				mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());
			}
		}

		refreshBatteryView();

		mPlayMusicNameView.setText(mM1PalyInfo.getName());
		mCurrentPlayMusicNameView.setText(mM1PalyInfo.getName());

		// The disk is drawn only when the centered item is the playing source; otherwise the play
		// button is offered unless the user is interacting.
		if (mSourceGallery.getSelectedItemPosition() == mPlaySourcePosition) {
			initPlayView();
		} else {
			if (!mInControl) {
				mPlaySourceButton.setVisibility(View.VISIBLE);
				mInLoadingView.setVisibility(View.GONE);
				mPlaySourceView.clearAnimation();
			}
		}

		BindSoureInfoEntity bindSourceInfo = queryBindSourceInfo(M1ConstatEntity.SOURCE_ARRAY[mSourceGallery.getSelectedItemPosition()]);
		if (bindSourceInfo != null) {

			// A changed bound URL for the centered source means its binding was replaced, so
			// paging restarts and page 0 is requested.
			if (mBoundSoureUrl != null && !mBoundSoureUrl.equals(bindSourceInfo.getUrl())) {
				mMusicTotalPage = 0;
				mMusicPage = -1;
				mMusicList.clear();
				mM1MusicAdapter.notifyDataSetChanged();

				queryMusicList();
			}

			mBoundSoureUrl = bindSourceInfo.getUrl();
			mSourceNameView.setText(bindSourceInfo.getName());
			// The source-type icon is chosen from the first matching URL prefix in this order; a
			// URL matching none keeps the previous icon.
			if (bindSourceInfo.getUrl().contains("SD:")) {
				mBoundSourceTypeView.setImageResource(R.drawable.m1_sd);
			} else if (bindSourceInfo.getUrl().contains("CLOUD:BAIDU")) {
				mBoundSourceTypeView.setImageResource(R.drawable.m1_baidu);
			} else if (bindSourceInfo.getUrl().contains("IR:")) {
				mBoundSourceTypeView.setImageResource(R.drawable.m1_video);
			} else if (bindSourceInfo.getUrl().contains("XIAMI:")) {
				mBoundSourceTypeView.setImageResource(R.drawable.m1_xiami);
			} else if (bindSourceInfo.getUrl().contains("XIMALAYA:")) {
				mBoundSourceTypeView.setImageResource(R.drawable.m1_ximi);
			}

		} else {
			mBoundSourceTypeView.setImageResource(R.drawable.m1_deful);
			mSourceNameView.setText(R.string.unbind_source_hint);
		}

		// On the track-list page, the playing track is highlighted only for the playing source. On
		// the info page, the current-play panel is refreshed instead.
		if (mSourceInfoPager.getCurrentItem() == 1) {
			if (mPlaySourcePosition != mSourceGallery.getSelectedItemPosition()) {
				mM1MusicAdapter.setPlayMusicId(-1, mInPlaySource);
			} else {
				mCurrentPlayLayout.setVisibility(View.VISIBLE);
				mM1MusicAdapter.setPlayMusicId(mM1PalyInfo.getId(), mInPlaySource);
			}

		} else {
			refreshPlayMusicView();
		}

		if (mM1DeviceInfo.getSleepMode() == 1) {
			mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode_pre);
		} else {
			mSleepModeButton.setImageResource(R.drawable.m1_sleep_mode);
		}
		
		// The play-type button follows the playing source's binding, not the centered one;
		// initPlayTypeButton leaves it unchanged when the source is unbound.
		BindSoureInfoEntity sourceInfo = queryBindSourceInfo(mPlaySource);
		
		initPlayTypeButton(sourceInfo);

	}

	/**
	 * When another source is centered, the small current-play panel shows what is really playing,
	 * with its animated state. When the playing source is centered, the plain track name is shown
	 * instead.
	 */
	private void refreshPlayMusicView() {
		if (mPlaySourcePosition != mSourceGallery.getSelectedItemPosition()) {
			mCurrentPlayLayout.setVisibility(View.VISIBLE);
			mPlayMusicNameView.setVisibility(View.GONE);
			if (mInPlaySource) {
				mCurrentPlayStateView.startPlayView();
			} else {
				mCurrentPlayStateView.stopPlayView();
			}

		} else {
			mCurrentPlayLayout.setVisibility(View.GONE);
			mPlayMusicNameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the first screen state from the cached info. It centers the gallery on the playing
	 * source, then draws the disk, play type and battery, loads the track list for the centered
	 * source, and finishes with a full refreshView.
	 */
	private void initView() {

		mVoiceSeekBar.setProgress(mM1DeviceInfo.getVol());

		mPlaySource = mM1PalyInfo.getSource();
		for (int i = 0; i < M1ConstatEntity.SOURCE_ARRAY.length; i++) {
			if (mPlaySource != null && mPlaySource.equals(M1ConstatEntity.SOURCE_ARRAY[i])) {
				mPlaySourcePosition = i;
				mSourceGallery.setSelection(i);
			}
		}

		mInPlaySource = mM1PalyInfo.getStatus().equals("play") || mM1PalyInfo.getStatus().equals("loading");

		initPlayView();

		initPlayTypeButton(queryBindSourceInfo(mPlaySource));

		refreshBatteryView();

		onCDSelected();

		refreshView();

	}

	private void refreshBatteryView() {

		// Battery maps to four images in steps of 25. For example, 60 falls in the 51..75 band and
		// shows the third image. Values above 100 leave the previous image.
		if (mM1DeviceInfo.getBattery() <= 25) {
			mBatteryValueView.setImageResource(R.drawable.m1_battery_1);
		} else if (mM1DeviceInfo.getBattery() <= 50) {
			mBatteryValueView.setImageResource(R.drawable.m1_battery_2);
		} else if (mM1DeviceInfo.getBattery() <= 75) {
			mBatteryValueView.setImageResource(R.drawable.m1_battery_3);
		} else if (mM1DeviceInfo.getBattery() <= 100) {
			mBatteryValueView.setImageResource(R.drawable.m1_battery_4);
		}

		if (mM1DeviceInfo.getAdapter() == 1) {
			mBatteryChargeIcon.setVisibility(View.VISIBLE);
		} else {
			mBatteryChargeIcon.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps the source's play type to the button background; any value other than the three named
	 * ones shows the single-track image. A null binding leaves the button unchanged.
	 */
	private void initPlayTypeButton(BindSoureInfoEntity bindSourceInfo) {
		if (bindSourceInfo != null) {

			if (bindSourceInfo.getPbType() == M1ConstatEntity.PBType.PLAY_LIST) {
				mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_cycle_selector);
			} else if (bindSourceInfo.getPbType() == M1ConstatEntity.PBType.PLAY_RANDOM) {
				mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_random_selector);
			} else if (bindSourceInfo.getPbType() == M1ConstatEntity.PBType.PLAY_ORDER) {
				mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_order_selector);
			} else {
				mPlayTypeButton.setBackgroundResource(R.drawable.m1_music_single_selector);
			}
		}
	}

	private void initPlayView() {
		
		// Returns early while the user is interacting, so a disk hidden by a touch stays hidden
		// until control ends.
		if(mInControl){
			return;
		}

		// mPlaySourcePosition indexes the six disk images, so it must stay within the gallery's
		// range.
		mPlaySourceView.setImageResource(mSouresImages[mPlaySourcePosition]);
		mPlaySourceButton.setVisibility(View.GONE);
		mInLoadingView.setVisibility(View.GONE);
		if (mInPlaySource) {

			if (mPlaySourceView.getAnimation() == null) {
				mPlaySourceView.startAnimation(mPlaySourceAnim);
				mPlaySourceButton.setVisibility(View.GONE);
			}

		} else {
			mPlaySourceView.clearAnimation();
			mPlaySourceButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Serves the fixed list of pre-inflated pages, which are attached and detached rather than
	 * recreated; a page matches its key object only if they are the same view.
	 */
	class SourceInfoPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public SourceInfoPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is attached at index 0 of the pager and also serves as the key object
			// checked in isViewFromObject.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Gallery adapter over mSouresImages; each item is a drawable id shown in a reused ImageView.
	 */
	class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

		/**
		 * Fixed 150 dp square items, the same width the gallery spacing in setContentView assumes.
		 */
		private int mCDWidth = CommonUtil.dip2px(getActivity(), 150);

		@Override
		public int getCount() {
			return mSouresImages.length;
		}

		@Override
		public Integer getItem(int i) {
			return mSouresImages[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

			ImageView imageView;
			// A recycled view already has its scale type and size set, so only its image is
			// replaced.
			if (reuseableView != null) {
				imageView = (ImageView) reuseableView;
			} else {
				imageView = new ImageView(viewGroup.getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(new FancyCoverFlow.LayoutParams(mCDWidth, mCDWidth));
			}
			imageView.setImageResource(getItem(i));
			return imageView;
		}
	}

	/**
	 * Asks the device for its firmware version, and only if that succeeds fetches the remote
	 * version over HTTP. It then compares the two and may offer an update.
	 */
	class CheckVersionTask extends AsyncTask<Void, Void, Void> {

		private M1VersionInfoResultEntity firmwareVersion;
		private M1RemoteVersionResultEntity remoteVersionResult;

		@Override
		protected Void doInBackground(Void... params) {

			M1BaseCommandParamEntity m1FirmwareCommand = new M1BaseCommandParamEntity();
			m1FirmwareCommand.setCommand("request-version");

			// The no-progress-dialog setting is made on the accessor shared by every command in
			// this fragment.
			mJsonScoketAccessor.setShowProgressDialog(false);

			firmwareVersion = mJsonScoketAccessor.access(mDevice, m1FirmwareCommand, M1VersionInfoResultEntity.class);

			if (firmwareVersion != null) {
				JSONAccessor jsonAccessor = new JSONAccessor(getActivity(), JSONAccessor.METHOD_GET);
				String versionUrl = "http://upgrade.vendor.example/sw/musicbox/stable/version.html";
				remoteVersionResult = jsonAccessor.execute(versionUrl, null, M1RemoteVersionResultEntity.class);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Parsing errors, such as fewer than four parts or non-numeric text, are caught here
			// and logged, and no prompt appears.
			try {
				if (!getActivity().isFinishing()) {
					if (firmwareVersion != null && remoteVersionResult != null) {

						String firmwareVersions = firmwareVersion.getValue().split("-")[0];
						String remoteVersionStr = remoteVersionResult.getVersion().split("-")[0];

						String[] firmwareVersionArray = firmwareVersions.split("\\.");
						String[] remoteVersionArray = remoteVersionStr.split("\\.");

						// Weighted sum of the four "a.b.c.d" version parts
						int mFirmwareVersions = Integer.parseInt(firmwareVersionArray[0]) * 1000 + Integer.parseInt(firmwareVersionArray[1]) * 100 + Integer.parseInt(firmwareVersionArray[2]) * 10 + Integer.parseInt(firmwareVersionArray[3]);

						// The remote version is weighted the same way so the two integers can be
						// compared.
						final int mRemoteVersionStr = Integer.parseInt(remoteVersionArray[0]) * 1000 + Integer.parseInt(remoteVersionArray[1]) * 100 + Integer.parseInt(remoteVersionArray[2]) * 10 + Integer.parseInt(remoteVersionArray[3]);

						// The local firmware value is saved per device MAC each time this check
						// succeeds.
						GreeApplaction.mSettingUnit.putM1LocalVersion(mDevice.getMac(), mFirmwareVersions);
						// The prompt appears only when the remote value is higher than the
						// firmware and than the version last dismissed for this device, and the
						// device's network state is 1.
						if (mRemoteVersionStr > mFirmwareVersions && mRemoteVersionStr > GreeApplaction.mSettingUnit.getM1UpdateVersion(mDevice.getMac()) && GreeApplaction.mBlNetworkUnit.getDeviceNetState(mDevice.getMac()) == 1) {

							BLAlert.showAlert(getActivity(), getString(R.string.found_new_version), remoteVersionResult.getUpdate(), getString(R.string.update), getString(R.string.cancel), new BLAlert.OnAlertSelectId() {

								@Override
								public void onClick(int whichButton) {

									if (whichButton == 0) {

										Intent intent = new Intent();
										intent.setClass(getActivity(), M1VersionActivity.class);
										intent.putExtra("INTENT_ACTION", firmwareVersion);
										intent.putExtra("INTENT_UPDATE", remoteVersionResult);
										startActivity(intent);
									} else if (whichButton == 1) {
										// Cancel records the offered version, so that version is
										// not offered again; only a higher one will prompt.
										GreeApplaction.mSettingUnit.putM1UpdateVersion(mDevice.getMac(), mRemoteVersionStr);
									}
								}
							});
						}

					}
				}
			} catch (Exception e) {
				LogUtil.e("Acme M1 Home Page", e.getMessage(), e);
			}
		}
	}
}
