package com.talveren.ac.parse;

// Timer data of GreeAcParse's native timer calls (setGreeTimer/parseTimerList); nothing reads its fields.
public class GreeTimerInfoEntity {
}
