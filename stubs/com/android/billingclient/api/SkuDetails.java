package com.android.billingclient.api;

/** Stand-in for Play Billing's older SkuDetails (see BillingClient): the app passes none, so no member is called. */
public class SkuDetails {
}
