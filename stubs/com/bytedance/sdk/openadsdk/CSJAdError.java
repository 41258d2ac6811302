/* Stand-in for the CSJ / GroMore (com.bytedance.sdk.openadsdk) ad SDK, which no registry here serves: members the adapters call only. */
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    /** The network's no-fill code. */
    public static final int NO_AD = 20001;

    private final int mCode;
    private final String mMsg;

    public CSJAdError(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
