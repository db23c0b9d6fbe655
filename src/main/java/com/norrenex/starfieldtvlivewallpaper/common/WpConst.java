package com.norrenex.starfieldtvlivewallpaper.common;

/**
 * Store IDs. m_sCurrentStore must be one of these three values.
 */
public class WpConst
{
    // Current selected Play store (MODIFY THIS AS INDICATED IN COMMENTS).

	public static final int STORE_GOOGLE = 0;
	public static final int STORE_RUSTORE = 1;
	public static final int STORE_HUAWEI = 2;

	// MODIFY THIS TO GOOGLE, HUAWEI, or RUSTORE.

	public static final int m_sCurrentStore = STORE_GOOGLE;

	public static final float FADER_SCALE = 500.00f;
}
