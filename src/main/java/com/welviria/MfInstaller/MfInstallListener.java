/*
 * Callbacks for install start with a total byte count, progress, failure with a reason, and
 * completion.
 */
package com.welviria.MfInstaller;

public interface MfInstallListener 
{
	abstract public void OnInstallComplete();
	
	abstract public void OnInstallFailed(String failReason);
	
	abstract public void OnInstallBeginning(int numTotalBytes);
	
	abstract public void OnProgressChanged(int numCurrentInstalledBytes);
}
