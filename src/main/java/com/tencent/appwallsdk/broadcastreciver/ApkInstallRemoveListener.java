/*
 * Callback contract for being told a package was installed or removed.
 */
package com.tencent.appwallsdk.broadcastreciver;

public interface ApkInstallRemoveListener {

	public void onPackageRemoved(String packageName);

	public void onPackageInstalled(String packageName);

}
