package com.norvidor.ms3jni;

public class TimeInfo {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int weekday;
}
