/*
 * Drives the home screen of a domestic air conditioner. Each user action edits the shared
 * device-info entity, asks the view to redraw, and sends a control packet of field/value pairs
 * through mGreeControlUnit. The success or fail callback then settles the local state. Most
 * toggles flip the local value first and flip it back in fail(), while power waits for success().
 * Temperature clicks are coalesced: each click moves a local counter and restarts a 600 ms timer,
 * and only the last timer in a burst sends. setTempIcon holds off redrawing the temperature until
 * that send ends.
 */
package com.talveren.smarthome.presenter.ac;

import android.app.Activity;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.google.gson.Gson;
import com.talveren.common.protocol.entity.DeviceControlParamEntity;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.entity.GreeAcFieldInfoEntity;
import com.talveren.smarthome.entity.GreeDomesticDoAcInfoEntity;
import com.talveren.smarthome.entity.VoiceCmdEntity;
import com.talveren.smarthome.entity.VoiceConstantEntity;
import com.talveren.smarthome.interfaces.ac.IDomesticAcView;
import com.talveren.smarthome.util.CheckNetworkIsAvailableUtil;
import com.talveren.smarthome.util.SpeechSynthesizerHelperUtil;
import com.talveren.smarthome.util.VoiceHelperUtil;
import com.talveren.smarthome.util.device.GreeAcEmutualExclusionUtil;
import com.talveren.smarthome.util.device.GreeAcUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;

import java.util.Timer;
import java.util.TimerTask;

public class GreeDomesticAcHomePresent {

	private Activity myContext;
	private IDomesticAcView mIDomesticAcView;
	/**
	 * Both handlers are built in the constructor with the no-argument Handler constructor, so they
	 * dispatch on the looper of the thread that created this presenter. They map the same two
	 * message codes to different animation pairs.
	 */
	public Handler handler;
	public Handler closeHandler;
	
	private Animation animation;
	private Animation animation1;
	private Animation animation2;
	private Animation animation11;
	private Animation animation12;
	private Animation animation13;
	
	
	/**
	 * Base unit of animation timing in milliseconds; getNewAnimationSet multiplies it by 3, giving
	 * 3000 ms per pulse.
	 */
	private long ANIMATIONEACHOFFSET=(long) (1 * 1000);
	public GreeNewProtocolPackControlUtil mGreeControlUnit;
	public ManageDeviceEntity mSubDevice;
	public GreeDomesticDoAcInfoEntity mGreeAcInfo;
	
	/**
	 * Celsius bounds used by onTemClick and setTempIcon against the stored temperature; setTem
	 * applies its own literal bounds per unit.
	 */
	private final int MIN_TEM=16;
	private final int MAX_TEM = 30;
	/**
	 * Temperature in the unit being shown, built up across a burst of clicks; it is read back when
	 * the debounced send fires.
	 */
	private int mTemp;
	private Timer mTimerTemp;
	/**
	 * True from the first click of a burst until the send's success() or fail() runs. While true,
	 * setTem keeps counting from mTemp instead of re-reading the entity, and setTempIcon leaves
	 * the display alone.
	 */
	private boolean mInControlTemp=false;
	/**
	 * Unit chosen at the first click of a burst (TemUn 0 means Celsius); it stays fixed for the
	 * rest of the burst.
	 */
	private boolean mIsCelsius;
	private boolean mAddHalf;
	/**
	 * Read once when the presenter is created, so a later change to the speech setting does not
	 * reach this instance.
	 */
	private boolean CanSpeak = GreeApplaction.mSettingUnit.getSpeak();
	
	/**
	 * Must run on a thread with a looper, since both Handlers bind to it here.
	 */
	public GreeDomesticAcHomePresent(Activity context, IDomesticAcView mainModule) {
		myContext=context;
		mIDomesticAcView=mainModule;
		
		mGreeControlUnit = new GreeNewProtocolPackControlUtil(myContext);
		// The target device is the application-wide selected device. If none is set, mGreeAcInfo
		// and all animations stay null.
		mSubDevice=(ManageDeviceEntity) GreeApplaction.mControlDevice;
		if(mSubDevice!=null)
		{
			mSubDevice.lockInfo=false;
			mGreeAcInfo=mSubDevice.getGreeAcInfo();
			animation=getNewAnimationSet();
			animation1 = getNewAnimationSet();
			animation2 = getNewAnimationSet();
			animation11 = getNewAnimationSet();
			animation12 = getNewAnimationSet();
			animation13 = getNewAnimationSet();
		}
		// Message 0x222 plays animation12 with index 1 and 0x333 plays animation13 with index 2;
		// any other code only reaches the base handler.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0x222) {
					mIDomesticAcView.startAnimation(animation12,1);
	            }
				else if(msg.what == 0x333)
				{
					mIDomesticAcView.startAnimation(animation13,2);
				}
				
				super.handleMessage(msg);
			};
		};
		// Same message codes as handler, but they play animation1 and animation2 with indexes 3
		// and 4.
		closeHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0x222) {
					mIDomesticAcView.startAnimation(animation1,3);
	            }
				else if(msg.what == 0x333)
				{
					mIDomesticAcView.startAnimation( animation2,4);
				}
				
				super.handleMessage(msg);
			};
		};
	}
	/**
	 * Builds one endless pulse that grows from 1.0 to 1.3 times its size around its centre while
	 * fading from full to 0.1 alpha. A fresh set is made per field so each view owns its own
	 * animation instance.
	 */
	public AnimationSet getNewAnimationSet() {
		AnimationSet as = new AnimationSet(true);// 动画集合
		ScaleAnimation sa = new ScaleAnimation(1f, 1.3f, 1f, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(ANIMATIONEACHOFFSET * 3);// 设置动画时间
		sa.setRepeatCount(Animation.INFINITE);// 设置重复次数,-1无线循环

		AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);// 设置重复次数,-1无线循环
		{
			// The duration set on the AnimationSet is pushed to both children, so the alpha fade
			// also takes 3000 ms.
			as.setDuration(ANIMATIONEACHOFFSET * 3);
			as.addAnimation(sa);
			as.addAnimation(aniAlp);
		}
		return as;
	}
	/**
	 * The mutual-exclusion helper may refuse a temperature change in the current state; only then
	 * is nothing done.
	 */
	public void onTemClick(boolean isAdd)
	{
		if(GreeAcEmutualExclusionUtil.checkDomesticAcSetTem(myContext, mGreeAcInfo))
		{
			
			// The bound check uses the stored Celsius value, so at 30 an add click is ignored even
			// if the display is in Fahrenheit.
			if(isAdd? mGreeAcInfo.getTem()<MAX_TEM:mGreeAcInfo.getTem()>MIN_TEM){
				setTem(isAdd);
			}
		}
	}
	/**
	 * Debounces temperature changes: the display moves on every click, but only one control packet
	 * goes out, 600 ms after the last click.
	 */
	private void setTem(final boolean add) {
        //在首次温控时，获取值
        if(!mInControlTemp){
            if(mGreeAcInfo.getTemUn() == 0){
                mIsCelsius = true;
                mTemp = mGreeAcInfo.getTem();
            }
            else {
                mIsCelsius = false;
                mTemp = GreeAcUtil.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec());
            }
        }


        // Example: Celsius at 25 with three quick add clicks gives mTemp 26, 27 and 28. Each is
        // shown at once, and only the last timer sends 28.
        if(add)
            mTemp ++;
        else
            mTemp --;

        // Clamps to 16–30 in Celsius or 61–86 in Fahrenheit, so extra clicks at an edge leave the
        // value unchanged.
        if(mIsCelsius){
            if(mTemp < 16)
                mTemp = 16;
            else if(mTemp > 30)
                mTemp = 30;
        }else{
            if(mTemp < 61)
                mTemp = 61;
            else if(mTemp > 86)
                mTemp = 86;

        }
        mIDomesticAcView.setViewText(R.id.ac_tem,mTemp);
        mInControlTemp = true;

        // Cancelling the previous timer drops its pending send, so the burst restarts its 600 ms
        // wait.
        if(mTimerTemp != null)
            mTimerTemp.cancel();

        // Kept in a final local so the task can compare itself against mTemp's current timer,
        // mTimerTemp.
        final Timer timer = new Timer();
        mTimerTemp = timer;
        mTimerTemp.schedule(new TimerTask() {
            @Override
            public void run() {
                // A fired Timer's thread lives on until it is cancelled.
                timer.cancel();
                // The send and all state changes run on the UI thread, the same thread that
                // updates mTimerTemp and the view.
                myContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer click has replaced this timer, and that timer sends instead.
                        if (mTimerTemp != timer) {
                            return;
                        }
                        mTimerTemp = null;
                // opt and p are parallel lists: each field added to opt must be followed by its
                // value in p at the same index.
                final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
                if(mIsCelsius){
                    param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
                    param.getP().add(0);
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    param.getP().add(mTemp );
                }
                else {
                    param.getOpt().add(GreeAcFieldInfoEntity.TemUn);
                    param.getP().add(1);

                    // Fahrenheit is sent as a Celsius value in index 0 plus TemRec in index 1, the
                    // same pair that tempC2F takes to rebuild the Fahrenheit display.
                    int[] fTemp = GreeAcUtil.tempF2C(mTemp);
                    param.getOpt().add(GreeAcFieldInfoEntity.SetTem);
                    param.getP().add(fTemp[0]);
                    param.getOpt().add(GreeAcFieldInfoEntity.TemRec);
                    param.getP().add(fTemp[1]);
                }

                        mGreeControlUnit.accesserDialog(mSubDevice, param, null,
                                new GreeNewProtocolPackControlUtil.ControlLister() {
									@Override
									public <T> void success(T t) {
										// Clearing the flag lets setTempIcon and the next click
										// read the entity again. The entity is updated here only
										// after the device confirms.
										mInControlTemp = false;
								        if(mIsCelsius){
								            mGreeAcInfo.setTemUn(0);
								            mGreeAcInfo.setTem(mTemp);
								            if (CanSpeak && CheckNetworkIsAvailableUtil.networkIsAvailable) {
												SpeechSynthesizerHelperUtil.speak(
														"已为您设定" + mTemp+ "度");
												
											}
								        }
								        else{
								            mGreeAcInfo.setTemUn(1);
								            int[] fTemp = GreeAcUtil.tempF2C(mTemp);
								            mGreeAcInfo.setTem(fTemp[0]);
								            mGreeAcInfo.setTemRec(fTemp[1]);
								        }
									}
									@Override
									public void fail() {
										// The entity was never changed, so the display is reset
										// from its stored values, converted back to Fahrenheit
										// when needed.
										mInControlTemp = false;
								        if(mIsCelsius){
								        	mIDomesticAcView.setViewText(R.id.ac_tem,mGreeAcInfo.getTem());
								        }
								        else {
								        	mIDomesticAcView.setViewText(R.id.ac_tem,GreeAcUtil.tempC2F(mGreeAcInfo.getTem(), mGreeAcInfo.getTemRec()));
								        }
									}
								}
                                );
                    }
                });
            }
        }, (long) 600);
    }
	/**
	 * Ends voice recognition when the talk button is released: status 2 or 3 cancels and 4 stops;
	 * any other status is left alone.
	 */
	public void action_up() {
		switch(VoiceConstantEntity.status)
		{
			case 2:
			case 3:
				VoiceHelperUtil.Recongnizer_cancel();
				break;
			case 4:
				VoiceHelperUtil.Recongnizer_stop();
				break;
		}
	}
	/**
	 * Parses the recognizer result into a command and converts it to control fields. Local state
	 * is not changed before sending, so fail() only redraws.
	 */
	public void voiceonSucces(String origin_result) {
		VoiceCmdEntity voice_cmd = VoiceHelperUtil.getVoiceCmd(origin_result);
		LogUtil.i("voice_cmd", voice_cmd.toString());
		DeviceControlParamEntity<Integer> param = VoiceHelperUtil.getAirCmd(voice_cmd);
		new Gson();
		mGreeControlUnit.accesser(mSubDevice, param, null,
				new GreeNewProtocolPackControlUtil.ControlLister() {
					@Override
					public <T> void success(T t) {
					}

					@Override
					public void fail() {
						mIDomesticAcView.initView();
					}
				});
	}

	/**
	 * Redraws the unit icon and temperature from the entity. It is skipped during a temperature
	 * burst so the pending value on screen is not overwritten.
	 */
	public void setTempIcon() {
		if(!mInControlTemp)
		{
			if(mGreeAcInfo.getTemUn()==0)
			{
				mIDomesticAcView.setViewText(R.id.ac_tem_unit,R.drawable.icon_celsius);
			}
			else {
				mIDomesticAcView.setViewText(R.id.ac_tem_unit,R.drawable.icon_fahrenheit);
			}
			// The eight-degree heating setting takes priority and shows a fixed 8 in Celsius or 46
			// in Fahrenheit, whatever the stored temperature is.
			if (mGreeAcInfo.getSetEightTempHeat() == 1)
		          
			{
		            if(mGreeAcInfo.getTemUn() ==0){
		            	mIDomesticAcView.setViewText(R.id.ac_tem,8);
		            }
		            else {
		            	mIDomesticAcView.setViewText(R.id.ac_tem,46);
					}
		    }
			else if (mGreeAcInfo.getEnergySaving() == 1) 
			{
				mIDomesticAcView.setViewText(1,R.drawable.res_se);
			}
			else if (mGreeAcInfo.getTem() >= MIN_TEM
					&& mGreeAcInfo.getTem() <= MAX_TEM) 
			{
				// Only temperatures within 16–30 are drawn; values outside that range leave the
				// previous text on screen.
				int tem=mGreeAcInfo.getTem();
				 if(mGreeAcInfo.getTemUn() == 1)
					 tem=GreeAcUtil.tempC2F(tem, mGreeAcInfo.getTemRec());
				 mIDomesticAcView.setViewText(R.id.ac_tem,tem);
			}
		}
	}
	/**
	 * Toggle pattern shared by the light, aeration, health and dry toggles: flip locally, redraw,
	 * send the new value, and on failure flip back and redraw.
	 */
	public void setmLight() {
		if ( mGreeAcInfo != null) {
			mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 0 ? 1 : 0);
			mIDomesticAcView.initView();
			DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.getOpt().add(GreeAcFieldInfoEntity.Lig);
			param.getP().add(mGreeAcInfo.getLight());
			mGreeControlUnit.accesser(mSubDevice, param, null,
					new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
						}

						@Override
						public void fail() {
							mGreeAcInfo.setLight(mGreeAcInfo.getLight() == 1 ? 0 : 1);
							mIDomesticAcView.initView();
						}
					});

		}
	}
	/**
	 * The sleep switch and sleep mode are both sent with the same 0/1 value.
	 */
	public void setmSleep() {

		if ( mGreeAcInfo != null) 
		{
			if(GreeAcEmutualExclusionUtil.checkDomesticAcSetSleep(myContext, mGreeAcInfo))
			{

				mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 0 ? 1 : 0);
				mIDomesticAcView.initView();
	            final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
	            param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
	            param.getP().add(mGreeAcInfo.getSleep());
	            param.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
	            param.getP().add(mGreeAcInfo.getSleep());
	            
	            // Sleep and energy saving exclude each other, so turning sleep on also sends
	            // energy saving off. The local energy flag is cleared only in success().
	            if(mGreeAcInfo.getSleep()==1&&mGreeAcInfo.getEnergySaving()==1)
	            {
		            param.getOpt().add(GreeAcFieldInfoEntity.SvSt);
		            param.getP().add(0);
	            }

				mGreeControlUnit.accesser(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T t) {
								// When this check is true, energy saving was sent as off in the
								// same packet, so it is cleared locally to match.
								if(mGreeAcInfo.getSleep() == 1&&mGreeAcInfo.getEnergySaving()==1){
						            mGreeAcInfo.setEnergySaving(0);
						        }
								mIDomesticAcView.initView();
							}

							@Override
							public void fail() {
								mGreeAcInfo.setSleep(mGreeAcInfo.getSleep() == 1 ? 0 : 1);
								mIDomesticAcView.initView();
							}
						});
			}
		}
	}
	/**
	 * Unlike the other toggles, power is not changed locally first. The inverted value is sent and
	 * local state takes it only in success(), so fail() just redraws.
	 */
	public void setControl() {
			final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
			param.getOpt().add(GreeAcFieldInfoEntity.Pow);
			// Computed once and captured, so success() stores exactly the value that was sent,
			// even if the entity changed meanwhile.
			final int power = mGreeAcInfo.getPower()==1 ? 0 : 1;
			param.getP().add(power);
			mGreeControlUnit.accesser(mSubDevice, param, null,
					new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
							mGreeAcInfo.setPower(power);
							// Speaks only when speech was enabled at construction and the network
							// flag is set.
							if (CanSpeak && CheckNetworkIsAvailableUtil.networkIsAvailable) {
								if (mGreeAcInfo.getPower() == 1) {
									SpeechSynthesizerHelperUtil.speak("已为您开机");
								} else {
									SpeechSynthesizerHelperUtil.speak("已为您关机");
								}
							}
						}

						@Override
						public void fail() {
							mIDomesticAcView.initView();
						}
					});
			

	}
	/**
	 * Toggles aeration using the same optimistic flip-and-revert pattern as setmLight.
	 */
	public void setmAeration() {
		if ( mGreeAcInfo != null) {
				mGreeAcInfo.setAeration(mGreeAcInfo.getAeration() == 0 ? 1 : 0);
				mIDomesticAcView.initView();
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(GreeAcFieldInfoEntity.Air);
				param.getP().add(mGreeAcInfo.getAeration());
				mGreeControlUnit.accesser(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T t) {
							}
	
							@Override
							public void fail() {
								mGreeAcInfo.setAeration(mGreeAcInfo.getAeration() == 1 ? 0 : 1);
								mIDomesticAcView.initView();
							}
						});
			
		}
	}
	/**
	 * The exclusion helper can refuse the change for the current mode; in that case nothing is
	 * flipped or sent.
	 */
	public void setmDry() {
		if ( mGreeAcInfo != null) {
			if(GreeAcEmutualExclusionUtil.checkDomesticAcSetDry(myContext, mGreeAcInfo))
			{
				mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 0 ? 1 : 0);
				mIDomesticAcView.initView();
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(GreeAcFieldInfoEntity.Blo);
				param.getP().add( mGreeAcInfo.getDry());
				mGreeControlUnit.accesser(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T t) {
							}
	
							@Override
							public void fail() {
								mGreeAcInfo.setDry(mGreeAcInfo.getDry() == 1 ? 0 : 1);
								mIDomesticAcView.initView();
							}
						});
			}	
		}
	}
	/**
	 * Health toggle; it has no exclusion check, so it is always flipped and sent when info exists.
	 */
	public void setmHealth() {
		if ( mGreeAcInfo != null) 
		{
				mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 0 ? 1 : 0);
				mIDomesticAcView.initView();
				DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
				param.getOpt().add(GreeAcFieldInfoEntity.Health);
				param.getP().add(mGreeAcInfo.getHealth());
				mGreeControlUnit.accesser(mSubDevice, param, null,
						new GreeNewProtocolPackControlUtil.ControlLister() {
							@Override
							public <T> void success(T t) {
							}
	
							@Override
							public void fail() {
								mGreeAcInfo.setHealth(mGreeAcInfo.getHealth() == 1 ? 0 : 1);
								mIDomesticAcView.initView();
							}
						});
		}
	
	}
	/**
	 * Turning energy saving on also switches off fan speed, quiet and turbo, and sleep when it is
	 * active, all in one packet. Turning it off sends only SvSt.
	 */
	public void setmEnergy() {
		if ( mGreeAcInfo != null) 
		{
			// 除湿(2)和制热(4)模式下不能开启节能
			if(mGreeAcInfo.getMode()==2||mGreeAcInfo.getMode()==4)
			{
				CommonUtil.toastShow(myContext, R.string.dry_heat_disable_energysaving);
				return;
			}
			mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 0 ? 1 : 0);
			mIDomesticAcView.initView();
			final DeviceControlParamEntity<Integer> param = new DeviceControlParamEntity<Integer>();
            param.getOpt().add(GreeAcFieldInfoEntity.SvSt);
            param.getP().add(mGreeAcInfo.getEnergySaving());

            // Three fields are added before their three zero values, so opt and p still line up by
            // index: WdSpd, Quiet and Tur each get 0.
            if(mGreeAcInfo.getEnergySaving() == 1){
                param.getOpt().add(GreeAcFieldInfoEntity.WdSpd);
                param.getOpt().add(GreeAcFieldInfoEntity.Quiet);
                param.getOpt().add(GreeAcFieldInfoEntity.Tur);

                param.getP().add(0);
                param.getP().add(0);
                param.getP().add(0);
				// Mirrors setmSleep: energy saving and sleep cannot both be on, so sleep is
				// switched off in the same packet.
				if(mGreeAcInfo.getSleep() == 1)
				{
					param.getOpt().add(GreeAcFieldInfoEntity.SwhSlp);
		            param.getP().add(0);
					param.getOpt().add(GreeAcFieldInfoEntity.SlpMod);
		            param.getP().add(0);
				}
            }
			mGreeControlUnit.accesser(mSubDevice, param, null,
					new GreeNewProtocolPackControlUtil.ControlLister() {
						@Override
						public <T> void success(T t) {
		                    // Local fan, quiet, turbo and sleep values are cleared only after
		                    // success, matching the fields sent as 0. fail() reverts just the
		                    // energy flag.
		                    if(mGreeAcInfo.getEnergySaving() == 1){

								if(mGreeAcInfo.getSleep() == 1)
								{
									mGreeAcInfo.setSleep(0);
							        mGreeAcInfo.setSlpMod(0);
								}
		                        mGreeAcInfo.setTurWind(0);
		                        mGreeAcInfo.setMute(0);
		                        mGreeAcInfo.setWind(0);
		                    }
		                    mIDomesticAcView.initView();
						}
						@Override
						public void fail() {
							mGreeAcInfo.setEnergySaving(mGreeAcInfo.getEnergySaving() == 1 ? 0 : 1);
							mIDomesticAcView.initView();
						}
					});
		}
	}
}
