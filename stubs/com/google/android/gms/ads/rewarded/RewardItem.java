// Stand-in for the Google Mobile Ads SDK, which no registry serves here (see README.md).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
