/*
 * Declares an empty class with no fields or methods.
 */
package com.talveren.smarthome.util.device;

public class GreeXFJModel {

}
