/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk.mediation.manager;

/** The winning bid of a mediation round; the stand-in's managers give none. */
public interface MediationAdEcpmInfo {
    String getSdkName();

    String getEcpm();

    String getSlotId();

    int getReqBiddingType();

    String getSegmentId();

    String getChannel();

    String getSubChannel();
}
