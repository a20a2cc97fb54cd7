package com.talveren.smarthome.timers;

import com.talveren.ac.parse.GreeAcParse;

import org.robolectric.annotation.Implements;

/** Lets GreeAcParse load under Robolectric (its library can't be had); the rule screens only take its instance. */
@Implements(value = GreeAcParse.class, isInAndroidSdk = false)
public class ShadowGreeAcParse {
}
