/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
