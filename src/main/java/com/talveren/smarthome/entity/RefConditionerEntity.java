/*
 * Holds one snapshot of an appliance's settings and run states as plain String fields, each with a
 * getter and setter and nothing else. No value is parsed, checked or defaulted here: every field
 * is null until its setter runs, and any conversion to numbers or flags is left to whoever reads
 * it. Fields and accessors can be filled in any order.
 */
package com.talveren.smarthome.entity;

import android.annotation.SuppressLint;

@SuppressLint("UseSparseArrays")
public class RefConditionerEntity {

	/**
	 * The only field with a lower-case name, so its setter needs this. to reach it; the other
	 * setters assign their field without it.
	 */
	private String	lookupType;
	/**
	 * Each state below is kept as a String, whatever it encodes; an unset one reads back as null,
	 * not as an empty string or 0.
	 */
	private String	ChildLock;
	private String	Holiday;
	private String	IceMake;
	private String	ChgRmSG;
	private String	SoftFrz;
	private String	Fresh;
	private String	LosLesFrz;
	private String	Status_Number;
	private String	Deodz;
	private String	FruRmSG;
	private String	FrzRmSG;
	private String	CldRmSG;
	private String	EcoMod;
	private String	IceRmSG;
	private String	FstFrzRunStat;
	private String	FstCldRunStat;
	private String	QukRmSG;
	private String	DegRunStat;

	public String getLookupType() {
		return lookupType;
	}

	public void setLookupType(String lookupType) {
		this.lookupType = lookupType;
	}

	/**
	 * A second block of fields declared after the first accessors; where they are placed has no
	 * effect, and they behave like the fields above.
	 */
	private String	EgSave;
	private String	EcoStat;
	private String	Intel;
	private String	FastFrz;
	private String	FastCld;
	private String	CldOff;
	private String	ChgOff;

	public String getEgSave() {
		return EgSave;
	}

	/**
	 * The assignment works without this. only because the parameter starts lower-case and the
	 * field upper-case; renaming the parameter to the field's exact name would make this a
	 * self-assignment and leave the field unchanged.
	 */
	public void setEgSave(String egSave) {
		EgSave = egSave;
	}

	public String getIntel() {
		return Intel;
	}

	public void setIntel(String intel) {
		Intel = intel;
	}

	public String getHoliday() {
		return Holiday;
	}

	public void setHoliday(String holiday) {
		Holiday = holiday;
	}

	public String getFastFrz() {
		return FastFrz;
	}

	public void setFastFrz(String fastFrz) {
		FastFrz = fastFrz;
	}

	public String getFastCld() {
		return FastCld;
	}

	public void setFastCld(String fastCld) {
		FastCld = fastCld;
	}

	public String getCldOff() {
		return CldOff;
	}

	public void setCldOff(String cldOff) {
		CldOff = cldOff;
	}

	public String getChgOff() {
		return ChgOff;
	}

	public void setChgOff(String chgOff) {
		ChgOff = chgOff;
	}

	public String getDeodz() {
		return Deodz;
	}

	public void setDeodz(String deodz) {
		Deodz = deodz;
	}

	public String getIceMake() {
		return IceMake;
	}

	public void setIceMake(String iceMake) {
		IceMake = iceMake;
	}

	public String getSoftFrz() {
		return SoftFrz;
	}

	public void setSoftFrz(String softFrz) {
		SoftFrz = softFrz;
	}

	public String getFresh() {
		return Fresh;
	}

	public void setFresh(String fresh) {
		Fresh = fresh;
	}

	public String getLosLesFrz() {
		return LosLesFrz;
	}

	public void setLosLesFrz(String losLesFrz) {
		LosLesFrz = losLesFrz;
	}

	public String getEcoMod() {
		return EcoMod;
	}

	public void setEcoMod(String ecoMod) {
		EcoMod = ecoMod;
	}

	public String getChildLock() {
		return ChildLock;
	}

	public void setChildLock(String childLock) {
		ChildLock = childLock;
	}

	public String getCldRmSG() {
		return CldRmSG;
	}

	public void setCldRmSG(String cldRmSG) {
		CldRmSG = cldRmSG;
	}

	public String getFrzRmSG() {
		return FrzRmSG;
	}

	public void setFrzRmSG(String frzRmSG) {
		FrzRmSG = frzRmSG;
	}

	public String getChgRmSG() {
		return ChgRmSG;
	}

	public void setChgRmSG(String chgRmSG) {
		ChgRmSG = chgRmSG;
	}

	public String getIceRmSG() {
		return IceRmSG;
	}

	public void setIceRmSG(String iceRmSG) {
		IceRmSG = iceRmSG;
	}

	public String getQukRmSG() {
		return QukRmSG;
	}

	public void setQukRmSG(String qukRmSG) {
		QukRmSG = qukRmSG;
	}

	public String getFruRmSG() {
		return FruRmSG;
	}

	public void setFruRmSG(String fruRmSG) {
		FruRmSG = fruRmSG;
	}

	/**
	 * Despite its name, the stored String is returned as it is, so callers get no numeric parsing
	 * or range check from here.
	 */
	public String getStatus_Number() {
		return Status_Number;
	}

	public void setStatus_Number(String status_Number) {
		Status_Number = status_Number;
	}

	public String getFstCldRunStat() {
		return FstCldRunStat;
	}

	public void setFstCldRunStat(String fstCldRunStat) {
		FstCldRunStat = fstCldRunStat;
	}

	public String getFstFrzRunStat() {
		return FstFrzRunStat;
	}

	public void setFstFrzRunStat(String fstFrzRunStat) {
		FstFrzRunStat = fstFrzRunStat;
	}

	public String getDegRunStat() {
		return DegRunStat;
	}

	public void setDegRunStat(String degRunStat) {
		DegRunStat = degRunStat;
	}

	public String getEcoStat() {
		return EcoStat;
	}

	public void setEcoStat(String ecoStat) {
		EcoStat = ecoStat;
	}

}
