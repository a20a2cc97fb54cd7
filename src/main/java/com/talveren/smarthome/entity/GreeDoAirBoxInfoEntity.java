/*
 * Holds air-box readings as ints that GreeAirBoxFieldInfoEntity.parseDataToAirInfo fills one
 * setter at a time. Every field defaults to 0, so on a fresh object a reading the report did not
 * include cannot be told apart from a reported 0. Values are whole numbers because the parser
 * truncates any fraction.
 */
package com.talveren.smarthome.entity;

public class GreeDoAirBoxInfoEntity {
	/**
	 * The parser truncates each value before storing it, so a report of 23.7 is held here as 23.
	 */
	private int temSor;
	private int humSor;
	private int pm2P5;
	private int voc;
	private int co2;
	private int airQu;
	private int oduViti;
	private int gasAvail;
	private int gasLED;
	private int gasMod;
	private int gasMas;
	private int pm2P5Sta;
	private int sorErr;
	private int commErr;

	public int getTemSor() {
		return temSor;
	}

	public void setTemSor(int temSor) {
		this.temSor = temSor;
	}

	public int getHumSor() {
		return humSor;
	}

	public void setHumSor(int humSor) {
		this.humSor = humSor;
	}

	public int getPm2P5() {
		return pm2P5;
	}

	/**
	 * The parameter name differs in case from the field, so the assignment needs no this
	 * qualifier.
	 */
	public void setPm2P5(int pm2p5) {
		pm2P5 = pm2p5;
	}

	public int getVoc() {
		return voc;
	}

	public void setVoc(int voc) {
		this.voc = voc;
	}

	public int getCo2() {
		return co2;
	}

	public void setCo2(int co2) {
		this.co2 = co2;
	}

	public int getAirQu() {
		return airQu;
	}

	public void setAirQu(int airQu) {
		this.airQu = airQu;
	}

	public int getOduViti() {
		return oduViti;
	}

	public void setOduViti(int oduViti) {
		this.oduViti = oduViti;
	}

	public int getGasAvail() {
		return gasAvail;
	}

	public void setGasAvail(int gasAvail) {
		this.gasAvail = gasAvail;
	}

	public int getGasLED() {
		return gasLED;
	}

	public void setGasLED(int gasLED) {
		this.gasLED = gasLED;
	}

	public int getGasMod() {
		return gasMod;
	}

	public void setGasMod(int gasMod) {
		this.gasMod = gasMod;
	}

	public int getGasMas() {
		return gasMas;
	}

	public void setGasMas(int gasMas) {
		this.gasMas = gasMas;
	}

	public int getPm2P5Sta() {
		return pm2P5Sta;
	}

	/**
	 * Same naming difference as setPm2P5: pm2p5Sta is assigned to pm2P5Sta without this.
	 */
	public void setPm2P5Sta(int pm2p5Sta) {
		pm2P5Sta = pm2p5Sta;
	}

	public int getSorErr() {
		return sorErr;
	}

	public void setSorErr(int sorErr) {
		this.sorErr = sorErr;
	}

	public int getCommErr() {
		return commErr;
	}

	public void setCommErr(int commErr) {
		this.commErr = commErr;
	}
}
