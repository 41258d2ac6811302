/*
 * Immutable SDK error value; adnType is null for errors raised by the SDK itself.
 */
package com.zenreria;

/**
 * SDK 错误：错误码、说明，以及出错的 ADN 类型（SDK 自身的错误为 null）。
 */
public class AdError {
    public final int code;
    public final String message;
    public final String adnType;

    public AdError(int code, String message) {
        this(code, message, null);
    }

    public AdError(int code, String message, String adnType) {
        this.code = code;
        this.message = message;
        this.adnType = adnType;
    }

    @Override
    public String toString() {
        // The adn part appears only when set, so code -1003 with adnType csj prints
        // AdError{code=-1003, message=..., adn=csj}.
        return "AdError{code=" + code + ", message=" + message + (adnType == null ? "" : ", adn=" + adnType) + "}";
    }
}
