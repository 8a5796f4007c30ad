package com.LordaNo.PhotoEditor;

import android.content.Context;
import android.content.pm.PackageManager;

public class CheckPackage {
	/**
	 * True when the package of that name is installed on the device.
	 */
	public boolean isInstall(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
