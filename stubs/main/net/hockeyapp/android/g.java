/*
 * Stand-in for HockeySDK's crash manager listener (net.hockeyapp.android.CrashManagerListener, renamed
 * "g" by the obfuscator): the retired crash-reporting service isn't rebuilt. Only the three hooks that
 * HockeyAppInfoProvider overrides; nothing here reports crashes.
 */
package net.hockeyapp.android;

public abstract class g {

	/** @return whether crashes are sent without asking the user */
	public abstract boolean c();

	/** @return the first text sent with a crash report */
	public abstract String a();

	/** @return the second text sent with a crash report */
	public abstract String b();
}
