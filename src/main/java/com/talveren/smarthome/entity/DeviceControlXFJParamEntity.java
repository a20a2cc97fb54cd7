package com.talveren.smarthome.entity;

import com.talveren.common.protocol.entity.DeviceControlParamEntity;

import java.io.Serializable;

// Control command to a fresh-air unit (XFJ) sub device: the same "cmd" pack as DeviceControlParamEntity.
public class DeviceControlXFJParamEntity<T> extends DeviceControlParamEntity<T> implements Serializable {
}
