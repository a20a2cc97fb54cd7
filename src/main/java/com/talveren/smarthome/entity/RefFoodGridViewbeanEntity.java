/*
 * Holds three int picture values, a food name, a selection flag and an index for one entry, set
 * through two constructors and plain setters.
 */
package com.talveren.smarthome.entity;

public class RefFoodGridViewbeanEntity {
	private int	select_pic;
	private int	notice_pic;
	private int	food_pic;
	/**
	 * No constructor takes index, so it stays 0 until setIndex is called.
	 */
	private int	index;
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getFlag_select() {
		return flag_select;
	}

	public void setFlag_select(int flag_select) {
		this.flag_select = flag_select;
	}

	/**
	 * Declared between methods but an ordinary field; the four-argument constructor leaves it at
	 * 0.
	 */
	private int	flag_select;

	public RefFoodGridViewbeanEntity(int select_pic, int notice_pic, int food_pic, String food_name, int flag_select) {
		this.select_pic = select_pic;
		this.notice_pic = notice_pic;
		this.food_pic = food_pic;
		this.food_name = food_name;
		this.flag_select = flag_select;
	}

	private String	food_name;

	/**
	 * For use when no selection flag is known; flag_select and index both keep the int default 0.
	 */
	public RefFoodGridViewbeanEntity(int select_pic, int notice_pic, int food_pic, String food_name) {
		this.select_pic = select_pic;
		this.notice_pic = notice_pic;
		this.food_pic = food_pic;
		this.food_name = food_name;
	}

	public int getSelect_pic() {
		return select_pic;
	}

	public void setSelect_pic(int select_pic) {
		this.select_pic = select_pic;
	}

	public int getNotice_pic() {
		return notice_pic;
	}

	public void setNotice_pic(int notice_pic) {
		this.notice_pic = notice_pic;
	}

	public int getFood_pic() {
		return food_pic;
	}

	public void setFood_pic(int food_pic) {
		this.food_pic = food_pic;
	}

	public String getFood_name() {
		return food_name;
	}

	public void setFood_name(String food_name) {
		this.food_name = food_name;
	}

}
