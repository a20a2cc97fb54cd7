// Stand-in for the Broadlink SDK data class S1SensorInfo (fields packed by BLCodec).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class S1SensorInfo implements Serializable {
	public long index;
	public int vendor_id;
	public int product_id;
	public long device_id;
	public long private_key;
	public byte[] name;
	public int protect;
	public int use;
	public int apply;
	public int alarm;
	public ArrayList<S1SubSensorInfo> sub = new ArrayList<S1SubSensorInfo>();

	public long getIndex() {
		return index;
	}

	public int getVendor_id() {
		return vendor_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public long getDevice_id() {
		return device_id;
	}

	public byte[] getName() {
		return name;
	}

	public int getProtect() {
		return protect;
	}

	public int getUse() {
		return use;
	}

	public int getApply() {
		return apply;
	}

	public int getAlarm() {
		return alarm;
	}

	public ArrayList<S1SubSensorInfo> getSub() {
		return sub;
	}

	public void setVendor_id(long vendor_id) {
		this.vendor_id = (int) vendor_id;
	}

	public void setProduct_id(long product_id) {
		this.product_id = (int) product_id;
	}

	public void setDevice_id(long device_id) {
		this.device_id = device_id;
	}

	public void setPrivate_key(long private_key) {
		this.private_key = private_key;
	}

	public void setName(byte[] name) {
		this.name = name;
	}

	public void setProtect(int protect) {
		this.protect = protect;
	}

	public void setUse(int use) {
		this.use = use;
	}

	public void setApply(int apply) {
		this.apply = apply;
	}

	public void setSub(ArrayList<S1SubSensorInfo> sub) {
		this.sub = sub;
	}

	public void setAlarm(int alarm) {
		this.alarm = alarm;
	}
}
