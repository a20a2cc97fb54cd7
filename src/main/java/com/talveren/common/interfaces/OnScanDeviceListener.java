/*
 * Single-method listener receiving a ScanDeviceResultEntity from a device scan.
 */
package com.talveren.common.interfaces;

import com.talveren.common.protocol.entity.ScanDeviceResultEntity;

public abstract interface OnScanDeviceListener
{
  public abstract void callBack(ScanDeviceResultEntity scanDeviceResultEntity);
}
