/*
 * Adds nothing to ActivityForPurchases, so subclasses inherit its intent handling and subscription
 * flow unchanged.
 */
package com.alreno.photoscannerpdftrial.CustomActivities;

public class AdBannerActivity extends ActivityForPurchases {
}
