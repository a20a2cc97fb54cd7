package com.talveren.smarthome.entity;

import java.io.Serializable;

// Header fields of the push server requests: the accessors send each field as a header; these requests carry none.
public class HeaderParamEntity implements Serializable {
}
