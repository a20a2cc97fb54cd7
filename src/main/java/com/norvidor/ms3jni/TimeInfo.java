package com.norvidor.ms3jni;

import java.io.Serializable;

public class TimeInfo implements Serializable {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int weekday;
}
