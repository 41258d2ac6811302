package com.zenreria.adapter.gdt;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE_NAME = "com.zenreria.adapter.gdt";

    public static final String BUILD_TYPE = "release";

    public static final String ADN_SDK_VERSION = "4.680.1550";

}
