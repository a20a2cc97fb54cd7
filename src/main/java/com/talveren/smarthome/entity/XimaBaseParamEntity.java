/*
 * Holds two string parameters, i_am and uni. Each starts with a literal default.
 */
package com.talveren.smarthome.entity;

public class XimaBaseParamEntity {

	private String i_am = "broadlink";

	private String uni = "BroadLink";
	/**
	 * The constructor always overwrites uni, so its field initializer never survives construction.
	 * i_am keeps its default unless setI_am is called.
	 */
	public XimaBaseParamEntity(String uni){
		setUni(uni);
	}

	public String getI_am() {
		return i_am;
	}

	public void setI_am(String i_am) {
		this.i_am = i_am;
	}

	public String getUni() {
		return uni;
	}

	public void setUni(String uni) {
		this.uni = uni;
	}
	
}
