/*
 * Provides a search screen with a text field and four result types shown as segmented buttons:
 * songs, albums, artists and collections. Each button, and the keyboard's search action, goes
 * through switchFragment. That method restyles the buttons, replaces the body_layout container
 * with a newly created fragment of the chosen type and records mCurrentPage. onCreate finds the
 * views, wires the listeners, schedules the keyboard to appear and opens the song page first. The
 * text field, source name and M1BoundUtil are public, so code outside this class can reach them.
 */
package com.talveren.smarthome.activity.thirdpart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.BaseFrameActivity;
import com.talveren.smarthome.fragment.SearchAlbumsFragment;
import com.talveren.smarthome.fragment.SearchArtistFragment;
import com.talveren.smarthome.fragment.SearchCollectFragment;
import com.talveren.smarthome.fragment.SearchSongFragment;
import com.talveren.smarthome.util.M1BoundUtil;

import java.util.Timer;
import java.util.TimerTask;

public class XiaMiSearchActivity extends BaseFrameActivity {
	public EditText mSearchView;
	private Button mCancelButton;
	private Button mSongButton, mSpecialButton, mArtistButton, mOmnibusButton;
	/**
	 * Page codes used by switchFragment and switchButtonImge. mCurrentPage always holds one of
	 * them and starts at SONG.
	 */
	public final int SONG = 1, SPECIAL = 2, ARTIST = 3, OMNIBUS = 4;
	public String mBindSourceName;
	private int mCurrentPage = SONG;
	public M1BoundUtil mXiamiBoundUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiami_search_layout);
		setTitle(R.string.xiami_rank);
		mXiamiBoundUnit = new M1BoundUtil(this, M1HomeActivity.class);
		mBindSourceName = getIntent().getStringExtra("INTENT_ACTION");
		findView();
		setListener();
		showInputMethod();
		switchFragment(SONG);
	}

	private void findView() {
		mSearchView = (EditText) findViewById(R.id.search_view);
		mSongButton = (Button) findViewById(R.id.btn_song);
		mSpecialButton = (Button) findViewById(R.id.btn_special);
		mArtistButton = (Button) findViewById(R.id.btn_artist);
		mOmnibusButton = (Button) findViewById(R.id.btn_omnibus);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
	}

	private void setListener() {
		mCancelButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				finish();
			}
		});
		mSongButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				// Tapping the button of the page already shown does nothing, so the existing
				// fragment is not replaced.
				if (mCurrentPage != SONG) {
					switchFragment(SONG);
				}

			}
		});
		mSpecialButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCurrentPage != SPECIAL) {
					switchFragment(SPECIAL);
				}

			}
		});
		mArtistButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCurrentPage != ARTIST) {
					switchFragment(ARTIST);
				}

			}
		});
		mOmnibusButton.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void doOnClick(View v) {
				if (mCurrentPage != OMNIBUS) {
					switchFragment(OMNIBUS);
				}

			}
		});
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For the keyboard's search action, empty text consumes the event and nothing
				// happens. Otherwise the song page is rebuilt even if it is already shown, and
				// returning false leaves the event to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (TextUtils.isEmpty(v.getText().toString())) {
						return true;
					}
					switchFragment(SONG);
					return false;
				}
				return false;
			}
		});
	}

	/**
	 * Builds a new fragment on every call, so the previous page's state is dropped. For example,
	 * switchFragment(ARTIST) highlights the artist button, puts a new SearchArtistFragment into
	 * body_layout and sets mCurrentPage to 3. A value outside 1 to 4 commits an empty transaction,
	 * leaves every button unhighlighted and still stores the value.
	 */
	private void switchFragment(int page) {
		switchButtonImge(page);
		FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (page) {
		case SONG:
			mFragmentTransaction.replace(R.id.body_layout, new SearchSongFragment());
			break;
		case SPECIAL:
			mFragmentTransaction.replace(R.id.body_layout, new SearchAlbumsFragment());
			break;
		case ARTIST:
			mFragmentTransaction.replace(R.id.body_layout, new SearchArtistFragment());
			break;
		case OMNIBUS:
			mFragmentTransaction.replace(R.id.body_layout, new SearchCollectFragment());
			break;
		default:
			break;
		}
		// commit schedules the transaction to run on the main thread later rather than applying it
		// at once.
		mFragmentTransaction.commit();
		mCurrentPage = page;
	}

	/**
	 * Highlights only the button matching page, giving it its pressed drawable and white text. The
	 * other three get their normal drawable and black text.
	 */
	private void switchButtonImge(int page) {
		if (page == SONG) {
			mSongButton.setBackgroundResource(R.drawable.btn_xiami_left_pre);
			mSongButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mSongButton.setBackgroundResource(R.drawable.btn_xiami_left);
			mSongButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
		if (page == SPECIAL) {
			mSpecialButton.setBackgroundResource(R.drawable.btn_xiami_mid_pre);
			mSpecialButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mSpecialButton.setBackgroundResource(R.drawable.btn_xiami_mid);
			mSpecialButton.setTextColor(getResources().getColor(R.color.eair_text_black));

		}
		if (page == ARTIST) {
			mArtistButton.setBackgroundResource(R.drawable.btn_xiami_mid_pre);
			mArtistButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mArtistButton.setBackgroundResource(R.drawable.btn_xiami_mid);
			mArtistButton.setTextColor(getResources().getColor(R.color.eair_text_black));

		}
		if (page == OMNIBUS) {
			mOmnibusButton.setBackgroundResource(R.drawable.btn_xiami_right_pre);
			mOmnibusButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			mOmnibusButton.setBackgroundResource(R.drawable.btn_xiami_right);
			mOmnibusButton.setTextColor(getResources().getColor(R.color.eair_text_black));
		}
	}

	/**
	 * 显示输入法键盘
	 * 
	 */
	private void showInputMethod() {
		// Waits 500 ms before asking for the soft keyboard. The task runs once on the Timer's own
		// thread and then cancels the timer so that thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mSearchView, 0);
				timer.cancel();
			}
		}, 500);
	}

}
