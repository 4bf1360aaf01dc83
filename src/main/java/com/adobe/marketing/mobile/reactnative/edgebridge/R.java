package com.adobe.marketing.mobile.reactnative.edgebridge;

public final class R {
    private R() {
        // NoOps
    }
}
