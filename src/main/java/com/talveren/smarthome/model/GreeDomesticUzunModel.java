/*
 * Declares an empty model class with no fields or methods.
 */
package com.talveren.smarthome.model;

public class GreeDomesticUzunModel {

}
