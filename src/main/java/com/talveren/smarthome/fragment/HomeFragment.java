/*
 * Shows the home screen: a swipeable scene pager with a dot indicator, and five collapsible device
 * sections, each a ListView bound directly to one static list in DeviceLoadingManager.
 * setContentView finds the views, wires the listeners and binds the adapters, then lets
 * HomeFragmentPresenter start and fetch data. The fragment forwards clicks, long clicks,
 * pull-to-refresh and lifecycle events to the presenter. The presenter calls back through the
 * IHomeFragmentView methods (initSceneView, initViewOnUiThread, notifyDataChanged,
 * toEditSceneContentActivity) to redraw. mSceneList belongs to the fragment but is handed to the
 * presenter, and the pager, indicator and click handlers all read that same instance. The screen
 * value stored by setScreen decides which device sections initView may show.
 */
package com.talveren.smarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talveren.common.entity.SettingsEntity;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.pulltorefresh.library.PullToRefreshBase;
import com.talveren.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.talveren.pulltorefresh.library.PullToRefreshScrollView;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.common.HomePageActivity;
import com.talveren.smarthome.activity.common.SceneEditActivity;
import com.talveren.smarthome.adapter.GreeDeviceListAdapter;
import com.talveren.smarthome.adapter.SceneAdapter;
import com.talveren.smarthome.adapter.ThirdpartDeviceListAdapter;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SceneEntity;
import com.talveren.smarthome.interfaces.systemmanage.IHomeFragmentView;
import com.talveren.smarthome.manager.DeviceLoadingManager;
import com.talveren.smarthome.presenter.systemmanage.HomeFragmentPresenter;
import com.talveren.smarthome.view.ChildViewPager;
import com.talveren.smarthome.view.FlowIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements IHomeFragmentView {

    private FlowIndicatorView mFlowIndicator;
    private ChildViewPager mSceneViewPager;
    private RelativeLayout mSceneLayout;
    private LinearLayout mDeviceGreeCleanAirLayout;
    private LinearLayout mDeviceGreeWaterLayout;
    private LinearLayout mDeviceGreeHealthLayout;
    private LinearLayout mDeviceGreeEnergyLayout;
    private LinearLayout mDeviceBLLayout;
    private ListView mDeviceGreeCleanAirListView;
    private ListView mDeviceGreeWaterListView;
    private ListView mDeviceGreeHealthListView;
    private ListView mDeviceGreeEnergyListView;
    private ListView mDeviceBLListView;
    private TextView mDeviceGreeCleanAirTextView;
    private TextView mDeviceGreeWaterTextView;
    private TextView mDeviceGreeHealthTextView;
    private TextView mDeviceGreeEnergyTextView;
    private TextView mDeviceRmTextView;
    private GreeDeviceListAdapter mDeviceGreeCleanAirAdapter;
    private GreeDeviceListAdapter mDeviceGreeWaterAdapter;
    private GreeDeviceListAdapter mDeviceGreeHealthAdapter;
    private GreeDeviceListAdapter mDeviceGreeEnergyAdapter;
    private ThirdpartDeviceListAdapter mDeviceBLAdapter;
    /**
     * Backs the SceneAdapter, and the pager click handlers use it for lookups by page index, so
     * page n always corresponds to mSceneList.get(n); replacing the instance instead of mutating
     * it would break that link.
     */
    private List<SceneEntity> mSceneList = new ArrayList<SceneEntity>();
    private PagerAdapter mSceneAdapter;
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Set by a cast in setContentView, so hosting this fragment in any other activity throws
     * ClassCastException when the view is created.
     */
    private HomePageActivity mHomePageActivity;

    /**
     * Computed once when the view is created; a later locale change is not picked up until the
     * view is rebuilt.
     */
    public boolean isZh;
    HomeFragmentPresenter homeFragmentPresenter;

    /**
     * Section filter read by initView: 0 shows every non-empty section, 1 to 5 each allow a single
     * section, and any other value leaves visibility as it was but still refreshes the adapters.
     */
    private int screen = 0;


    /**
     * Order matters: findView must run before setListener and the adapter setup because both use
     * the views it finds. The presenter exists before any listener can fire, because listeners
     * read homeFragmentPresenter only when an event arrives.
     */
    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_list_layout, container, false);
        homeFragmentPresenter = new HomeFragmentPresenter(getActivity(), this);
        mHomePageActivity = (HomePageActivity) getActivity();
        isZh = CommonUtil.isZh(getActivity());
        findView(view);
        setListener();
        // Each adapter wraps the DeviceLoadingManager list object itself, not a copy made here, so
        // the handlers in setListener can index that same list by row position and match the row
        // the user touched.
        mDeviceGreeCleanAirAdapter = new GreeDeviceListAdapter(getActivity(), DeviceLoadingManager.mGreeCleanAirDeviceList);
        mDeviceGreeCleanAirListView.setAdapter(mDeviceGreeCleanAirAdapter);
        mDeviceGreeWaterAdapter = new GreeDeviceListAdapter(getActivity(), DeviceLoadingManager.mGreeWaterDeviceList);
        mDeviceGreeWaterListView.setAdapter(mDeviceGreeWaterAdapter);
        mDeviceGreeHealthAdapter = new GreeDeviceListAdapter(getActivity(), DeviceLoadingManager.mGreeHealthDeviceList);
        mDeviceGreeHealthListView.setAdapter(mDeviceGreeHealthAdapter);
        mDeviceGreeEnergyAdapter = new GreeDeviceListAdapter(getActivity(), DeviceLoadingManager.mGreeEnergyDeviceList);
        mDeviceGreeEnergyListView.setAdapter(mDeviceGreeEnergyAdapter);
        mDeviceBLAdapter = new ThirdpartDeviceListAdapter(getActivity(), DeviceLoadingManager.mBLDeviceList);
        mDeviceBLListView.setAdapter(mDeviceBLAdapter);

        // Runs only after every device adapter is attached, so any list refresh it triggers has
        // adapters to notify.
        homeFragmentPresenter.onCreate();
        mSceneAdapter = new SceneAdapter(getActivity(), mSceneList);
        mSceneViewPager.setAdapter(mSceneAdapter);
        // If mSceneList is still empty here, this hides the scene area; a later initSceneView call
        // from the presenter shows it once scenes exist.
        initSceneViewLayoutParams();
        homeFragmentPresenter.onAlertServerList();
        return view;
    }

    /**
     * Every section layout contains children with the same ids, device_listview and device_name,
     * so the lookups are scoped to each section's layout. A root-level findViewById would return
     * only the first match for all five sections.
     */
    private void findView(View view) {
        mFlowIndicator = (FlowIndicatorView) view.findViewById(R.id.icon_point_view);
        mSceneViewPager = (ChildViewPager) view.findViewById(R.id.scene_view_page);
        mSceneLayout = (RelativeLayout) view.findViewById(R.id.scene_layout);
        mDeviceGreeCleanAirLayout = (LinearLayout) view.findViewById(R.id.device_cleanair_layout);
        mDeviceGreeWaterLayout = (LinearLayout) view.findViewById(R.id.device_water_layout);
        mDeviceGreeHealthLayout = (LinearLayout) view.findViewById(R.id.device_health_layout);
        mDeviceGreeEnergyLayout = (LinearLayout) view.findViewById(R.id.device_energy_layout);
        mDeviceBLLayout = (LinearLayout) view.findViewById(R.id.broadlink_device_layout);
        mDeviceGreeCleanAirListView = (ListView) mDeviceGreeCleanAirLayout.findViewById(R.id.device_listview);
        mDeviceGreeWaterListView = (ListView) mDeviceGreeWaterLayout.findViewById(R.id.device_listview);
        mDeviceGreeHealthListView = (ListView) mDeviceGreeHealthLayout.findViewById(R.id.device_listview);
        mDeviceGreeEnergyListView = (ListView) mDeviceGreeEnergyLayout.findViewById(R.id.device_listview);
        mDeviceBLListView = (ListView) mDeviceBLLayout.findViewById(R.id.device_listview);
        mDeviceGreeCleanAirTextView = (TextView) mDeviceGreeCleanAirLayout.findViewById(R.id.device_name);
        mDeviceGreeWaterTextView = (TextView) mDeviceGreeWaterLayout.findViewById(R.id.device_name);
        mDeviceGreeHealthTextView = (TextView) mDeviceGreeHealthLayout.findViewById(R.id.device_name);
        mDeviceGreeEnergyTextView = (TextView) mDeviceGreeEnergyLayout.findViewById(R.id.device_name);
        mDeviceRmTextView = (TextView) mDeviceBLLayout.findViewById(R.id.device_name);
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        mDeviceGreeCleanAirTextView.setText(R.string.gree_clean_air);
        mDeviceGreeWaterTextView.setText(R.string.gree_water);
        mDeviceGreeHealthTextView.setText(R.string.gree_health);
        mDeviceGreeEnergyTextView.setText(R.string.gree_energy);
        mDeviceRmTextView.setText(R.string.gree_dna);
    }

    /**
     * Handlers look up their data lazily at event time, both the presenter and the static device
     * lists, so they see whatever those lists hold when the user taps.
     */
    private void setListener() {
        mSceneViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {

            @Override
            public void onSingClink() {
                // The current pager page is the index into mSceneList, the list SceneAdapter draws
                // from, so the tapped scene is the one on screen.
                homeFragmentPresenter.clickScene(mSceneList.get(mSceneViewPager.getCurrentItem()));
            }

            @Override
            public void onLongClink() {
                // runOnUiThread runs the work at once when already on the UI thread and posts it
                // otherwise, so the presenter's long-click handling always runs on the UI thread,
                // whichever thread ChildViewPager reports from.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        homeFragmentPresenter.sceneLongClick(mSceneList.get(mSceneViewPager.getCurrentItem()), mSceneList);
                    }


                });
            }
        });
        mSceneViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator dot aligned with the selected page; its dot count is set
                // separately by initSceneView and initSceneViewLayoutParams.
                mFlowIndicator.setSeletion(position);
            }
        });

        // Tapping a section header collapses or expands that section's list and swaps the header
        // arrow; see expandDevice.
        mDeviceGreeCleanAirTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                expandDevice(mDeviceGreeCleanAirListView, mDeviceGreeCleanAirTextView);
            }
        });
        mDeviceGreeWaterTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                expandDevice(mDeviceGreeWaterListView, mDeviceGreeWaterTextView);
            }
        });
        mDeviceGreeHealthTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                expandDevice(mDeviceGreeHealthListView, mDeviceGreeHealthTextView);
            }
        });
        mDeviceGreeEnergyTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                expandDevice(mDeviceGreeEnergyListView, mDeviceGreeEnergyTextView);
            }
        });
        mDeviceRmTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                expandDevice(mDeviceBLListView, mDeviceRmTextView);
            }
        });
        // Returning true consumes the long press, so ListView does not also deliver an item click
        // for the same touch.
        mDeviceGreeCleanAirListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the ListView row and indexes the same static list the
                // adapter displays, so row 2 maps to mGreeCleanAirDeviceList.get(2).
                homeFragmentPresenter.onDeviceLongClickAlert(DeviceLoadingManager.mGreeCleanAirDeviceList.get(position));
                return true;
            }
        });
        mDeviceGreeWaterListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                homeFragmentPresenter.onDeviceLongClickAlert(DeviceLoadingManager.mGreeWaterDeviceList.get(position));
                return true;
            }
        });
        mDeviceGreeHealthListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                homeFragmentPresenter.onDeviceLongClickAlert(DeviceLoadingManager.mGreeHealthDeviceList.get(position));
                return true;
            }
        });
        mDeviceGreeEnergyListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                homeFragmentPresenter.onDeviceLongClickAlert(DeviceLoadingManager.mGreeEnergyDeviceList.get(position));
                return true;
            }
        });
        mDeviceBLListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The third-party section goes to a separate presenter method,
                // onBLDeviceLongClickAlert, instead of the one the four Gree sections share.
                homeFragmentPresenter.onBLDeviceLongClickAlert(DeviceLoadingManager.mBLDeviceList.get(position));
                return true;
            }
        });

        // All four Gree sections pass their row as a plain Object with flag true. The third-party
        // section further down passes a ManageDeviceEntity with flag false.
        mDeviceGreeCleanAirListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entity = DeviceLoadingManager.mGreeCleanAirDeviceList.get(position);
                homeFragmentPresenter.listViewItemClick(entity, true);
            }
        });

        mDeviceGreeWaterListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entity = DeviceLoadingManager.mGreeWaterDeviceList.get(position);
                homeFragmentPresenter.listViewItemClick(entity, true);
            }
        });
        mDeviceGreeHealthListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entity = DeviceLoadingManager.mGreeHealthDeviceList.get(position);
                homeFragmentPresenter.listViewItemClick(entity, true);
            }
        });
        mDeviceGreeEnergyListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object entity = DeviceLoadingManager.mGreeEnergyDeviceList.get(position);
                homeFragmentPresenter.listViewItemClick(entity, true);
            }
        });
        mDeviceBLListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ManageDeviceEntity entity = DeviceLoadingManager.mBLDeviceList.get(position);
                homeFragmentPresenter.listViewItemClick(entity, false);
            }
        });

        // The refresh indicator is closed right after refreshGreeDevice returns. Device data the
        // presenter delivers afterwards appears only when it calls notifyDataChanged or
        // initViewOnUiThread.
        mPullToRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                homeFragmentPresenter.refreshGreeDevice(false);
                mPullToRefreshScrollView.onRefreshComplete();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hands the presenter the very list the pager displays, so scenes it places there show
        // after initSceneView.
        homeFragmentPresenter.onResume(mSceneList);
    }

    @Override
    public void onPause() {
        super.onPause();
        homeFragmentPresenter.onPause();
    }


    /**
     * Sets each section's visibility from its list and the screen filter. It must run on the UI
     * thread, which is why the presenter reaches it through initViewOnUiThread. Example: screen 2
     * with three health devices makes the health section visible and hides the other four. Screen
     * 0 with an empty water list hides only the water section.
     */
    private void initView() {
        switch (screen) {
            case 0:
                // Case 0 checks each of the five lists on its own, so any mix of sections can
                // appear.
                if (DeviceLoadingManager.mGreeCleanAirDeviceList.isEmpty()) {
                    mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeCleanAirLayout.setVisibility(View.VISIBLE);
                }
                if (DeviceLoadingManager.mGreeHealthDeviceList.isEmpty()) {
                    mDeviceGreeHealthLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeHealthLayout.setVisibility(View.VISIBLE);
                }
                if (DeviceLoadingManager.mGreeEnergyDeviceList.isEmpty()) {
                    mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeEnergyLayout.setVisibility(View.VISIBLE);
                }
                if (DeviceLoadingManager.mGreeWaterDeviceList.isEmpty()) {
                    mDeviceGreeWaterLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeWaterLayout.setVisibility(View.VISIBLE);
                }
                if (DeviceLoadingManager.mBLDeviceList.isEmpty()) {
                    mDeviceBLLayout.setVisibility(View.GONE);
                } else {
                    mDeviceBLLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Cases 1 to 5 each keep one section, shown only if its list is non-empty, and force
            // the other four to GONE. Case 1 is clean air, 2 health, 3 energy, 4 water, 5 the
            // third-party list.
            case 1:
                if (DeviceLoadingManager.mGreeCleanAirDeviceList.isEmpty()) {
                    mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeCleanAirLayout.setVisibility(View.VISIBLE);
                }
                mDeviceGreeHealthLayout.setVisibility(View.GONE);
                mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                mDeviceGreeWaterLayout.setVisibility(View.GONE);
                mDeviceBLLayout.setVisibility(View.GONE);
                break;
            case 2:
                if (DeviceLoadingManager.mGreeHealthDeviceList.isEmpty()) {
                    mDeviceGreeHealthLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeHealthLayout.setVisibility(View.VISIBLE);
                }

                mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                mDeviceGreeWaterLayout.setVisibility(View.GONE);
                mDeviceBLLayout.setVisibility(View.GONE);
                break;
            case 3:
                if (DeviceLoadingManager.mGreeEnergyDeviceList.isEmpty()) {
                    mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeEnergyLayout.setVisibility(View.VISIBLE);
                }
                mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                mDeviceGreeHealthLayout.setVisibility(View.GONE);
                mDeviceGreeWaterLayout.setVisibility(View.GONE);
                mDeviceBLLayout.setVisibility(View.GONE);
                break;
            case 4:
                if (DeviceLoadingManager.mGreeWaterDeviceList.isEmpty()) {
                    mDeviceGreeWaterLayout.setVisibility(View.GONE);
                } else {
                    mDeviceGreeWaterLayout.setVisibility(View.VISIBLE);
                }
                mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                mDeviceGreeHealthLayout.setVisibility(View.GONE);
                mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                mDeviceBLLayout.setVisibility(View.GONE);
                break;
            case 5:
                if (DeviceLoadingManager.mBLDeviceList.isEmpty()) {
                    mDeviceBLLayout.setVisibility(View.GONE);
                } else {
                    mDeviceBLLayout.setVisibility(View.VISIBLE);
                }
                mDeviceGreeCleanAirLayout.setVisibility(View.GONE);
                mDeviceGreeHealthLayout.setVisibility(View.GONE);
                mDeviceGreeEnergyLayout.setVisibility(View.GONE);
                mDeviceGreeWaterLayout.setVisibility(View.GONE);
                break;
        }
        // All five adapters are notified even when their sections are hidden, so the rows are
        // already current when a later call makes a section visible.
        mDeviceGreeCleanAirAdapter.notifyDataSetChanged();
        mDeviceGreeHealthAdapter.notifyDataSetChanged();
        mDeviceGreeEnergyAdapter.notifyDataSetChanged();
        mDeviceGreeWaterAdapter.notifyDataSetChanged();
        mDeviceBLAdapter.notifyDataSetChanged();
    }


    /**
     * Works like initSceneViewLayoutParams but leaves the scene area's size alone, so it assumes
     * that method already sized the layout.
     */
    @Override
    public void initSceneView() {
        if (mSceneList.isEmpty()) {
            mSceneLayout.setVisibility(View.GONE);
        } else {
            mSceneLayout.setVisibility(View.VISIBLE);
            // Resets the dot count to the current number of scenes before the pager redraws, so
            // with 4 scenes the indicator shows 4 dots.
            mFlowIndicator.setCount(mSceneList.size());
            mSceneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public Boolean getOnPause() {
        return mHomePageActivity.mOPause;
    }

    /**
     * Opens SceneEditActivity with the scene under the extra key "INTENT_SCENE"; the receiving
     * activity must read that exact key.
     */
    @Override
    public void toEditSceneContentActivity(SceneEntity sceneData) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SceneEditActivity.class);
        intent.putExtra("INTENT_SCENE", sceneData);
        startActivity(intent);
    }


    /**
     * Gives the scene area a fixed aspect ratio: the width is SettingsEntity.P_WIDTH and the
     * height is width × 183 / 697, truncated by the int cast. With a width of 1080, 1080 × 183 /
     * 697 ≈ 283.56, so the height becomes 283.
     */
    @Override
    public void initSceneViewLayoutParams() {
        if (mSceneList.isEmpty()) {
            mSceneLayout.setVisibility(View.GONE);
        } else {
            // The cast assumes the scene layout's parent is a LinearLayout; any other parent type
            // would throw ClassCastException here.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mSceneLayout
                    .getLayoutParams();
            linearParams.width = SettingsEntity.P_WIDTH;
            linearParams.height = (int) (SettingsEntity.P_WIDTH * 183f / 697f);
            mSceneLayout.setLayoutParams(linearParams);
            mSceneLayout.setVisibility(View.VISIBLE);
            mFlowIndicator.setCount(mSceneList.size());
            mSceneAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Anything not GONE, including INVISIBLE, becomes GONE, and GONE becomes VISIBLE. The icon is
     * chosen from the visibility after that toggle: pull_right when collapsed, pull_drown when
     * expanded.
     */
    private void expandDevice(View view, TextView textView) {
        view.setVisibility(view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, view.getVisibility() == View.GONE ? R.drawable.pull_right : R.drawable.pull_drown, 0);
    }


    /**
     * Only stores the filter; nothing is redrawn until the next initView run.
     */
    public void setScreen(int screen) {
        this.screen = screen;
    }

    /**
     * Lets the presenter ask for a visibility pass from any thread; the actual work is posted to
     * the UI thread.
     */
    @Override
    public void initViewOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        });
    }

    /**
     * Refreshes rows but never changes section visibility, so a section whose list goes from empty
     * to non-empty stays hidden until initView runs. It skips the update when the fragment has no
     * activity.
     */
    @Override
    public void notifyDataChanged() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceGreeCleanAirAdapter.notifyDataSetChanged();
                    mDeviceGreeHealthAdapter.notifyDataSetChanged();
                    mDeviceGreeEnergyAdapter.notifyDataSetChanged();
                    mDeviceGreeWaterAdapter.notifyDataSetChanged();
                    mDeviceBLAdapter.notifyDataSetChanged();
                }
            });
        }
    }

}
