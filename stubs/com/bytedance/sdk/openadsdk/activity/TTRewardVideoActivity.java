/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk.activity;

import adstub.AdPageActivity;

/** A CSJ full-screen ad page. */
public class TTRewardVideoActivity extends AdPageActivity {
}
