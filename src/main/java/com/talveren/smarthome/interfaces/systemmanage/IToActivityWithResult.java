package com.talveren.smarthome.interfaces.systemmanage;

/**
 * @Title:IToActivityWithResult
 * @Package com.talveren.smarthome.interfaces.systemmanage
 * @Description:
 */
public interface IToActivityWithResult {
    <T>void ToActivityWithResult(T classz);
}
