/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onADReceive();

    void onNoAD(AdError error);

    void onADClosed();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();
}
