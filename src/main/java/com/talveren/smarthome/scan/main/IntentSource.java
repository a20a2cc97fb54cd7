package com.talveren.smarthome.scan.main;

/**
 * Package-private, so only classes in scan.main can use these values.
 */
enum IntentSource {

    /** From the app's main Launcher. */
    NATIVE_APP_INTENT,

    /** From bookmark link. */
    PRODUCT_SEARCH_LINK,

    /** From Chrome or other app with a ZXING_LINK */
    ZXING_LINK,

    /** From some other place we don't expect. */
    NONE
  }
