/*
 * A public-field holder for one voice command, with text fields, integer fields and an optional
 * nested Abject of string values, each rendered as text by toString.
 */
package com.talveren.smarthome.data;

public class Voice_Cmd {
	 public String domain;    //domain
	    public String intent;   //Intent
	    public int score;
	    public int demand;
	    public  int  update;
	    public Abject object;
	    public static  class Abject{
	    	public String  value;
	    	public String  settingtype;
	    	public String  action_time;
	    	/**
	    	 * The fields are separated by tabs and newlines, and an unset field prints as "null".
	    	 */
	    	@Override 
	    	public String toString() {
				return "\t value :\t "+ value + "\n settingtype :\t "+settingtype + "\n action_time : \t"+action_time;
			}
	    }  
	
	 @Override
	    public String toString() {
	    	// object may be null; it is then shown as "null".
	    	String str = "domain:"+domain +"\t intent:" + intent + "\t score: "+ score + "\t demand: " + demand +
	    			"\t update: " + update +"\tobject: "+ object;
	    	return str;
	    }
	}
