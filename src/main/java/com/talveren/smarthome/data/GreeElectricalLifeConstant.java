/*
 * Groups the integer and string codes used for device state: shared on/off style flags at the top,
 * then nested classes holding the code sets for error states, modes, wind speeds and humidity
 * levels. It holds constants only and has no behaviour.
 */
package com.talveren.smarthome.data;

public class GreeElectricalLifeConstant {

    /**
     * LOCK, ENABLE and OPEN all share the value 1 and their opposites all share 0, so a stored 1
     * says which of them was meant only through the field it came from.
     */
    public static final int LOCK = 1;

    public static final int UNLOCK = 0;

    public static final int ENABLE = 1;
    public static final int UN_ENABLE = 0;
    
    public static final int OPEN = 1;
    public static final int CLOSE = 0;
      
	public static final String TIMER_UPDATE = "updateT";
	public static final String TIMER_ADD = "setT";
	
	public static final String IFTTT_UPDATE = "updateIFTTT";
	public static final String IFTTT_ADD = "setIFTTT";
	    
	/**
	 * The two values are bitwise complements within one byte: 0xaa is 10101010 and 0x55 is
	 * 01010101.
	 */
	public static final int BS_OPEN = 0xaa;
	public static final int BS_CLOSE = 0x55;

	
	public static class JSQError {
        public static final int normal = 0xe0;
        public static final int tank_lift = 0xe1;
        public static final int noWater_protect = 0xe2;
        public static final int dry_protect = 0xe3;
    }
    
    public static class JSJError {
        public static final int normal = 0;
        public static final int communication_error = 1;
        public static final int jumper_error = 2;
        public static final int ofWater_error = 4;
    }
    
    public static class CSJDmod {
        public static final int normal_dry = 0;
        public static final int continue_dry = 1;
        public static final int intelligent_dry = 2;
        public static final int mute_dry = 3;
        public static final int dry_cloth = 4;
        public static final int upground_mod = 5;
        public static final int living_mod = 6;
        public static final int bedroom_mod = 7;
    }
    
    public static class CSJWind {
        public static final int auto_wind = 0;
        public static final int low_wind = 1;
        /**
         * Wind codes skip 2 and 4, so a value must be compared with these constants rather than
         * treated as a 0 to 3 range.
         */
        public static final int middle_wind = 3;
        public static final int high_wind = 5;
    }
    
    public static class CSJDwet {
        /**
         * Each code step adds 5 to the humidity in the name: the name is 20 plus 5 times the code,
         * so code 6 gives wet50 and code 15 gives wet95.
         */
        public static final int wet20 = 0;
        public static final int wet25 = 1;
        public static final int wet30 = 2;
        public static final int wet35 = 3;
        public static final int wet40 = 4;
        public static final int wet45 = 5;
        public static final int wet50 = 6;
        public static final int wet55 = 7;
        public static final int wet60 = 8;
        public static final int wet65 = 9;
        public static final int wet70 = 10;
        public static final int wet75 = 11;
        public static final int wet80 =  12;
        public static final int wet85 = 13;
        public static final int wet90 =  14;
        public static final int wet95 =  15;
    }
    
   
    
      
}
