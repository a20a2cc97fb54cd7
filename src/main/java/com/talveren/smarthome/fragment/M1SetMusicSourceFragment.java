/*
 * Shows the M1 music source layout and has no logic of its own.
 */
package com.talveren.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talveren.smarthome.R;

/**
 * 模块名：M1SetMusicSourceFragment   <p>
 * 功能描述 [M1音乐来源] <p>
 * 使用说明 [直接使用即可] <p>
 *
 * @package com.talveren.smarthome.fragment
 */
public class M1SetMusicSourceFragment extends BaseFragment {

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false attaches the view through the fragment manager, not the inflater.
        return inflater.inflate(R.layout.m1_set_music_source_layout, container, false);
    }
}
