package com.talveren.smarthome.net.data;

public class XimaBaseParam {

	private String i_am = "broadlink";
	private String uni="BroadLink";
	
	
	
	/**
	 * @param uni The uni
	 */
	public XimaBaseParam(String uni) {
		// The constructor argument replaces the "BroadLink" default, even when it is null; i_am
		// keeps "broadlink".
		setUni(uni);
	}

	/**
	 * @return The i_am
	 */
	public String getI_am() {
		return i_am;
	}


	/**
	 * @param i_am The i_am
	 */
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
