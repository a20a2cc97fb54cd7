/*
 * Edits one linkage rule, held in a GreeIftttInfoEntity, and saves it to a device. onCreate picks
 * add or update mode by whether an entity arrived under "INTENT_ACTION", and tags it "setIFTTT" or
 * "updateIFTTT". The three rows hand the current entity to the device-selection and time-setting
 * screens. Edits come back through onActivityResult (request code 2) or onNewIntent, which store
 * raw or packed, Base64-encoded command bytes. onResume redraws the summaries and, via
 * initConditionView, finds the condition device in GreeApplaction.allDeviceList. saveIfttt cannot
 * send until that lookup has filled mDevice.
 */
package com.talveren.smarthome.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.talveren.ac.parse.GreeAcParse;
import com.talveren.common.interfaces.OnSingleClickListener;
import com.talveren.common.util.CommonUtil;
import com.talveren.common.util.LogUtil;
import com.talveren.smarthome.GreeApplaction;
import com.talveren.smarthome.R;
import com.talveren.smarthome.activity.base.TitleActivity;
import com.talveren.smarthome.db.entity.ManageDeviceEntity;
import com.talveren.smarthome.db.entity.SubDeviceEntity;
import com.talveren.smarthome.entity.GreeIftttInfoEntity;
import com.talveren.smarthome.util.IftttUtil;
import com.talveren.smarthome.util.device.GreeNewProtocolPackControlUtil;
import com.tencent.mm.algorithm.Base64;

import java.io.Serializable;

/**
 * [联动操作界面]
 */
public class GreeIftttEditActivity extends TitleActivity
{

    /**
     * Device that owns the rule's conditions. Only initConditionView sets it, when a device's mac
     * in GreeApplaction.allDeviceList equals the entity's mac, and nothing clears it again. While
     * it is null, saveIfttt refuses to send.
     */
    private ManageDeviceEntity mDevice;

    private LinearLayout mSetEnviromentLayout;

    private LinearLayout mTimeLayout;

    private LinearLayout mOrderLayout;

    private TextView mEnviromentView;

    private TextView mTimerView;

    private TextView mTimerWeekView;

    private TextView mOrderView;

    /**
     * Rule being edited. onActivityResult and onNewIntent replace it wholesale, so any reference
     * taken earlier can point to an object this screen no longer uses.
     */
    private GreeIftttInfoEntity mGreeIftttInfo;
    
    /**
     * Sends the rule to the device when saving; it is built with this activity as its context.
     */
    private GreeNewProtocolPackControlUtil mGreeNewProtocolPackControlUnit;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gree_ifttt_edit_layout);
        setTitle(R.string.add_linkage);
        setBackVisible();
        mGreeNewProtocolPackControlUnit =new GreeNewProtocolPackControlUtil(GreeIftttEditActivity.this);
        findView();
        setListener();
        // This intent carries an entity under "INTENT_ACTION", while the intents this screen sends
        // to the selection screen put a boolean under the same key.
        GreeIftttInfoEntity intentInfo = (GreeIftttInfoEntity) getIntent().getSerializableExtra("INTENT_ACTION");
        if (intentInfo == null)
        {
            // 添加
            mGreeIftttInfo =new GreeIftttInfoEntity();
            // The T value tells the receiving side whether to create a new rule or update an
            // existing one.
            mGreeIftttInfo.setT("setIFTTT");
        }
        else
        {
            // 修改
            mGreeIftttInfo = intentInfo;
            mGreeIftttInfo.setT("updateIFTTT");
        }
    }

    private void findView()
    {
        mSetEnviromentLayout = (LinearLayout)findViewById(R.id.set_environment_layout);
        mTimeLayout = (LinearLayout)findViewById(R.id.set_time_layout);
        mOrderLayout = (LinearLayout)findViewById(R.id.set_command_layout);
        mEnviromentView = (TextView)findViewById(R.id.enviromental_value);
        mTimerView = (TextView)findViewById(R.id.exectue_time);
        mTimerWeekView = (TextView)findViewById(R.id.exectue_week);
        mOrderView = (TextView)findViewById(R.id.command_value);
    }

    private void setListener()
    {
        // Opens the selection screen for the trigger side: "INTENT_ACTION" is false and
        // "INTENT_IS_SetEnv_ACTION" is true. No result is requested; entities sent back to this
        // activity are read in onNewIntent.
        mSetEnviromentLayout.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", false);
                intent.setClass(GreeIftttEditActivity.this, GreeIftttSelectDevieActivity.class);
                intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
                intent.putExtra("INTENT_IS_SetEnv_ACTION", true);
                startActivity(intent);
            }
        });
        // The time screen is started for a result, and request code 2 must match the check in
        // onActivityResult or its edits are dropped.
        mTimeLayout.setOnClickListener(new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(GreeIftttEditActivity.this, GreeIftttTimeSetActivity.class);
                intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
                startActivityForResult(intent, 2);
            }

        });
        // Same screen as the environment row with both flags swapped, so the user picks the device
        // and command to execute.
        mOrderLayout.setOnClickListener(new OnSingleClickListener()
        {

            @Override
            public void doOnClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra("INTENT_ACTION", true);
                intent.setClass(GreeIftttEditActivity.this, GreeIftttSelectDevieActivity.class);
                intent.putExtra("INTENT_IFTTT", mGreeIftttInfo);
                intent.putExtra("INTENT_IS_SetEnv_ACTION", false);
                startActivity(intent);
            }

        });
        setRightButtonOnClick(R.string.save, new OnSingleClickListener()
        {
            @Override
            public void doOnClick(View v)
            {
                saveIfttt();
            }
        });
    }

    private void saveIfttt()
    {
        // Saving needs both a resolved condition device and a chosen command. Only then is the
        // condition list checked for being empty.
        if (mDevice != null &&  mGreeIftttInfo.getCmd()!=null)
        {
            if(mGreeIftttInfo.getCondit().isEmpty()){
                CommonUtil.toastShow(GreeIftttEditActivity.this, R.string.err_select_enviromental_param);
                return;
            }
            // Sends the entity to mDevice behind a "saving" dialog. On success it toasts and
            // leaves the screen. On failure nothing happens, so the user stays here with the rule
            // still editable.
            mGreeNewProtocolPackControlUnit.accesserDialog(mDevice, getResources().getString(R.string.saving),
                    mGreeIftttInfo, null, new GreeNewProtocolPackControlUtil.ControlLister()
                    {
                        @Override
                        public <T> void success(T result)
                        {
                            // 保存成功后返回
                            CommonUtil.toastShow(GreeIftttEditActivity.this, R.string.save_success);
                            back();
                        }

                        @Override
                        public void fail()
                        {
                        }
                    });
        }
        else
        {
            // The message only names the command when the command is missing. Otherwise the save
            // was blocked because mDevice is null, which happens when no condition device has been
            // resolved, so the environment-parameter error is shown.
            CommonUtil.toastShow(GreeIftttEditActivity.this, mGreeIftttInfo.getCmd() == null
                            ? R.string.unselected_executive_command : R.string.err_select_enviromental_param);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from the time screen replaces the entity; a cancelled one keeps
        // the current rule.
        if (requestCode == 2 && resultCode == RESULT_OK)
        {
            mGreeIftttInfo = (GreeIftttInfoEntity)data.getSerializableExtra("INTENT_IFTTT");
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Two kinds of intent arrive here: a whole updated entity, which replaces the rule, or a
        // chosen target device plus raw command bytes under "INTENT_CODE_DATA".
        GreeIftttInfoEntity entity = (GreeIftttInfoEntity)intent.getSerializableExtra("INTENT_IFTTT");
        if (entity != null)
        {
            mGreeIftttInfo = entity;
        }
        else
        {
            Serializable obj = intent.getSerializableExtra("INTENT_DEVICE");
            byte[] command;

            GreeAcParse greeAcParse = GreeAcParse.getInstance();
            // Anything that is not a ManageDeviceEntity is handled as a SubDeviceEntity in the
            // else branch.
            if (obj instanceof  ManageDeviceEntity)
            {
                ManageDeviceEntity dev = (ManageDeviceEntity)obj;
                String mac = dev.getMac();
                command = intent.getByteArrayExtra("INTENT_CODE_DATA");
                // Device types 10301 and 10001 keep their command bytes unpacked and are marked
                // devtype 1, the same marking sub-devices get.
                if (((ManageDeviceEntity)obj).getDeviceType() == 10301
                                || ((ManageDeviceEntity)obj).getDeviceType() == 10001)
                {
                    mGreeIftttInfo.setDevtype(1);
                }
                else
                {
                    // Every other device type gets its command packed with the key parsed from the
                    // device's public key string, and is marked devtype 0.
                    byte[] key = CommonUtil.parseStringToByte(dev.getPublicKey());
                    // 生成报文
                    if (dev.getDeviceType() < 10000)
                    {
                        // V1 设备
                        command = BLNetworkDataParse.getInstance().sendV1Device(dev.getDevicePassword(), 101,
                                dev.getDeviceType(), dev.getMac(), command);
                        LogUtil.i("commad", "v1 cmd:" + command.toString());
                    }

                    LogUtil.i("commad", "origin cmd:" + command.toString());
                    command = greeAcParse.packIftttCmdData(dev.getTerminalId(), mac, 0, dev.getDeviceType(), key, command);
                    mGreeIftttInfo.setDevtype(0);
                }

                // Line breaks ("\r\n") are removed from the Base64 text, so the stored command is
                // a single line whatever the encoder inserts.
                String commad = Base64.encodeToString(command, true).replace("\r\n", "");
                LogUtil.i("commad", "commad:" + commad);
                // tMac records the device the command targets. The condition device is matched
                // separately through getMac() in initConditionView.
                mGreeIftttInfo.tMac=dev.getMac();
                mGreeIftttInfo.setCmd(commad);
            }
            else
            {
                SubDeviceEntity dev = (SubDeviceEntity)obj;
                String mac = dev.getMac();
                // Sub-device command bytes are stored without packing; only Base64 encoding and
                // line-break removal are applied.
                String commad = Base64.encodeToString(intent.getByteArrayExtra("INTENT_CODE_DATA"), true).replace("\r\n", "");
                mGreeIftttInfo.setDevtype(1);
                mGreeIftttInfo.tMac=dev.getMac();
                mGreeIftttInfo.setCmd(commad);
            }
            
            // 名称最多保留6个字符
            String name = intent.getStringExtra("INTENT_NAME");
            LogUtil.i("commad", "name INTENT_NAME:" + name);
            // The limit counts chars, not bytes. Android's default charset is UTF-8, so six
            // Chinese characters still become 18 bytes in getBytes below; a name like
            // "LivingRoomAC" becomes "Living".
            if (name.length() > 6)
            {
                name = name.substring(0, 6);
            }
            byte[] namrBytes = name.getBytes();
            mGreeIftttInfo.setName(CommonUtil.parseData(namrBytes));
        }
    }

    @Override
    protected void onResume()
    {
        // Android delivers onActivityResult and onNewIntent before onResume, so redrawing here
        // shows whatever those callbacks just stored.
        super.onResume();
        initView();
    }

    private void initView()
    {
        initConditionView();
        // The time range shows only when both start and end exist. The first two entries of each
        // array are zero-padded, so start {8,5} and end {18,30} display as "08:05-18:30".
        if (mGreeIftttInfo.getStart() != null && mGreeIftttInfo.getEnd() != null)
        {
            mTimerView.setVisibility(View.VISIBLE);
            mTimerWeekView.setVisibility(View.VISIBLE);
            mTimerView.setText(String.format("%02d:%02d-%02d:%02d",mGreeIftttInfo.getStart()[0],
                            mGreeIftttInfo.getStart()[1],mGreeIftttInfo.getEnd()[0],mGreeIftttInfo.getEnd()[1]));
            mTimerWeekView.setText(getweeks(mGreeIftttInfo.getWeek()));
        }
        else
        {
            mTimerView.setVisibility(View.GONE);
            mTimerWeekView.setVisibility(View.GONE);
        }
        // The command summary is left unchanged until the rule has a name, and onNewIntent sets
        // that name when a command is picked.
        if (mGreeIftttInfo != null && mGreeIftttInfo.getName() != null)
        {
            mOrderView.setText(IftttUtil.getOrderName(this,mGreeIftttInfo));
        }
    }

    /**
     * Builds the repeat text from a day array in which an entry of 1 selects the week_array name
     * at the same index. If no day is selected, it returns the run-once text. If every entry is 1,
     * flag stays true and it returns the every-day text. Otherwise it returns the selected names
     * joined by commas with the trailing comma cut. For example, {1,0,1,0,0,0,0} gives weekStrs[0]
     * + "," + weekStrs[2].
     */
    private String getweeks(int[] array)
    {
        String[] weekStrs = getResources().getStringArray(R.array.week_array);
        StringBuffer buffer = new StringBuffer();
        boolean flag = true;
        for (int i=0; i < array.length; i++)
        {
            if (array[i] == 1)
            {
                buffer.append(weekStrs[i]).append(",");
            }
            else
            {
                flag = false;
            }

        }
        return TextUtils.isEmpty(buffer) ? getString(R.string.run_one_time)
                        : (flag ? getString(R.string.every_day)
                                        : buffer.toString().substring(0,
                                                        buffer.toString().lastIndexOf(",")));
    }

    /**
     * Builds the trigger summary from the condition list. Each entry is an int array: [0] picks
     * the condition kind, [1] picks upper or lower limit, and [2] is the value. It returns early,
     * leaving the old text, when the rule has no mac or no known device matches it. Any exception
     * thrown while building also leaves the view as it was.
     */
    private void initConditionView()
    {
        if (TextUtils.isEmpty(mGreeIftttInfo.getMac()))
        {
            return;
        }
        try
        {
            // The first device whose mac matches wins, and that match also becomes the target of
            // saveIfttt.
            for (ManageDeviceEntity device : GreeApplaction.allDeviceList)
            {
                if (device.getMac().equals(mGreeIftttInfo.getMac()))
                {
                    mDevice = device;
                    break;
                }
            }
            if (mDevice == null)
            {
                return;
            }
            String name = mDevice.getDeviceName();
            // When the rule names a sub-device by sMac and it is found in
            // GreeApplaction.allSubDeviceList, the sub-device's name replaces the parent device's
            // name in the summary.
            if (!TextUtils.isEmpty(mGreeIftttInfo.getMac())
                            && !TextUtils.isEmpty(mGreeIftttInfo.sMac))
            {
                SubDeviceEntity subDevice = null;
                for (SubDeviceEntity sub : GreeApplaction.allSubDeviceList)
                {
                    if (sub.getSubMac().equals(mGreeIftttInfo.sMac))
                    {
                        subDevice = sub;
                        break;
                    }
                }
                if (subDevice != null)
                {
                    name = subDevice.getSubDeviceName();
                }
            }
            // Type 0 describes power, mode and temperature conditions, each piece preceded by a
            // space. Type 1 describes light, mode and wind with no spaces. Any other type leaves
            // the summary unchanged.
            if (mGreeIftttInfo.getType() == 0)
            {
                StringBuffer allContent = new StringBuffer();
                StringBuffer powerContent = new StringBuffer();
                StringBuffer modeContent = new StringBuffer();
                StringBuffer temContent = new StringBuffer();
                allContent.append(name); 

                // Conditions of the same kind append to the same buffer with no separator;
                // different kinds are joined with commas below. Kinds other than 0, 1 and 2 are
                // ignored.
                for (int lop = 0; lop < mGreeIftttInfo.getCondit().size(); lop++)
                {
                    if (mGreeIftttInfo.getCondit().get(lop)[0] == 0)
                    {
                        // Power value 0 shows Off and 1 shows On. Any other value adds nothing,
                        // though the power part may still be empty afterwards.
                        switch (mGreeIftttInfo.getCondit().get(lop)[2])
                        {
                            case 0:
                                powerContent.append(getString(R.string.Off));
                                break;
                            case 1:
                                powerContent.append(getString(R.string.On));
                                break;

                            default:
                                break;
                        }
                    }
                    else if (mGreeIftttInfo.getCondit().get(lop)[0] == 1)
                    {
                        modeContent.append(getString(R.string.mode));
                        modeContent.append(getString(R.string.equal));
                        // Mode values 1 to 4 map to cool, dry, blast and heat; every other value,
                        // including 0, shows auto.
                        switch (mGreeIftttInfo.getCondit().get(lop)[2])
                        {
                            case 1:
                                modeContent.append(" " + getString(R.string.mode_cool));
                                break;
                            case 2:
                                modeContent.append(" " + getString(R.string.mode_dry));
                                break;
                            case 3:
                                modeContent.append(" " + getString(R.string.mode_blast));
                                break;
                            case 4:
                                modeContent.append(" " + getString(R.string.mode_heat));
                                break;
                            default:
                                modeContent.append(" " + getString(R.string.mode_auto));
                                break;
                        }
                    }
                    else if (mGreeIftttInfo.getCondit().get(lop)[0] == 2)
                    {
                        temContent.append(getString(R.string.tmp));
                        // Index [1] picks the upper-limit (0) or lower-limit (1) label, and the
                        // value in [2] is then formatted with the temperature unit.
                        switch (mGreeIftttInfo.getCondit().get(lop)[1])
                        {
                            case 0:
                                temContent.append(" " + getString(R.string.up_limit));
                                break;
                            case 1:
                                temContent.append(" " + getString(R.string.down_limit));

                            default:
                                break;
                        }
                        temContent.append(getString(R.string.format_tem_unit,
                                        mGreeIftttInfo.getCondit().get(lop)[2]));
                    }
                }
                // Worked trace: with name "AC" and conditions [[0,0,1],[2,1,26]], the text grows
                // to "AC On," and then "AC On, <tmp> <down_limit><26 with unit>,". The final comma
                // is then cut before the text is put into format_when.
                if(powerContent.length() > 0){
                    allContent.append(" " + powerContent).append(",");
                }
                if(modeContent.length() > 0){
                    allContent.append(" " + modeContent).append(",");
                }
                if(temContent.length() > 0){
                    allContent.append(" " + temContent).append(",");
                }
                // With no parts only the name is shown, whole even when it holds a comma.
                if (powerContent.length() + modeContent.length() + temContent.length() > 0)
                {
                    mEnviromentView
                                    .setText(getString(R.string.format_when, allContent.substring(0,
                                                    allContent.toString().lastIndexOf(","))));
                }
                else
                {
                    mEnviromentView.setText(getString(R.string.format_when, allContent.toString()));
                }

            }
            else if (mGreeIftttInfo.getType() == 1)
            {
                StringBuffer allContent = new StringBuffer();
                StringBuffer lightContent = new StringBuffer();
                StringBuffer modeContent = new StringBuffer();
                StringBuffer temContent = new StringBuffer();
                allContent.append(name);

                for (int lop = 0; lop < mGreeIftttInfo.getCondit().size(); lop++)
                {
                    // In type 1, kind 4 is the light, 1 the mode and 3 the wind; every other kind
                    // is skipped.
                    if (mGreeIftttInfo.getCondit().get(lop)[0] == 4)
                    {
                        lightContent.append(getString(R.string.lamplight));
                        switch (mGreeIftttInfo.getCondit().get(lop)[2])
                        {
                            case 0:
                                lightContent.append(getString(R.string.close));
                                break;
                            case 1:
                                lightContent.append(getString(R.string.open));
                                break;
                            default:
                                break;
                        }
                    }
                    else if (mGreeIftttInfo.getCondit().get(lop)[0] == 1)
                    {
                        modeContent.append(getString(R.string.mode));
                        modeContent.append(getString(R.string.equal));
                        // Only mode values 0 to 4 have labels. Any other value leaves just the
                        // "mode =" prefix in the text.
                        switch (mGreeIftttInfo.getCondit().get(lop)[2])
                        {
                            case 0:
                                modeContent.append(getString(R.string.eair_mode_close));
                                break;
                            case 1:
                                modeContent.append(getString(R.string.eair_mode_auto));
                                break;
                            case 2:
                                modeContent.append(getString(R.string.eair_mode_sleep));
                                break;
                            case 3:
                                modeContent.append(getString(R.string.eair_mode_manual));
                                break;
                            case 4:
                                modeContent.append(getString(R.string.eair_mode_detection));
                                break;
                        }
                    }
                    else if (mGreeIftttInfo.getCondit().get(lop)[0] == 3)
                    {
                        temContent.append(getString(R.string.wind));
                        // Wind limits use the same selector as temperature: 0 is upper and 1 is
                        // lower.
                        switch (mGreeIftttInfo.getCondit().get(lop)[1])
                        {
                            case 0:
                                temContent.append(getString(R.string.up_limit));
                                break;
                            case 1:
                                temContent.append(getString(R.string.down_limit));
                                break;

                            default:
                                break;
                        }
                        // The wind value is appended as a bare number with no unit format, unlike
                        // the temperature value in type 0.
                        temContent.append(mGreeIftttInfo.getCondit().get(lop)[2]);
                    }
                }
                if(lightContent.length() > 0){
                    allContent.append(lightContent).append(",");
                }
                if(modeContent.length() > 0){
                    allContent.append(modeContent).append(",");
                }
                if(temContent.length() > 0){
                    allContent.append(temContent).append(",");
                }
                // As in type 0, the last comma is cut only when at least one part exists.
                // Otherwise the device name alone goes into format_when.
                if (lightContent.length() + modeContent.length() + temContent.length() > 0)
                {
                    mEnviromentView
                                    .setText(getString(R.string.format_when, allContent.substring(0,
                                                    allContent.toString().lastIndexOf(","))));
                }
                else
                {
                    mEnviromentView.setText(getString(R.string.format_when, allContent.toString()));
                }

            }
        }
        catch (Exception e)
        {
        }
    }
}
