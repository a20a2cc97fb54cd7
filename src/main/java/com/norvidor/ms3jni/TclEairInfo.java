package com.norvidor.ms3jni;

import java.io.Serializable;

/**
 * TCL EAIR
 */
public class TclEairInfo implements Serializable {
    private static final long serialVersionUID = 7183690543161193878L;
    public int pm25;
    public int air;
    public int wind;
    public int state;
    public int modeAuto;
    public int modeNight;
    public int modeSilence;
    public int modeKill;
    public int timer;
    public int errAirSensor;
    public int filterTime;
    public int errMotor;
}
