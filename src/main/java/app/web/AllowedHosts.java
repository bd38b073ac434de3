package app.web;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Host lists that decide which links stay inside the WebView. */
public abstract class AllowedHosts {
    // payment gateway hosts, always opened outside the app
    public static final List<String> paymentHosts = CollectionsKt.listOf(new String[]{"sep.shaparak.ir", "shaparak.ir"});
    // hosts loaded inside the WebView
    public static final List<String> appHosts     = CollectionsKt.listOf(new String[]{"portal.shop.example", "shop.example"});
}
