/* Stand-in for the GDT (com.qq.e) ad SDK, which no registry here serves: members the adapters call only. */
package com.qq.e.ads;

import adstub.AdPageActivity;

/** The GDT full-screen ad page. */
public class PortraitADActivity extends AdPageActivity {
}
