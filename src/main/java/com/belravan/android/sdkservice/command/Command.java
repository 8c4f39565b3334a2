package com.belravan.android.sdkservice.command;

/**
 * execute receives a thread index. The only named execution modes are 0 and 1.
 */
public interface Command {
	/**
	 * Command will be executed on UI thread by default.
	 */
	public static final int EXEC_ON_UI_THREAD=0;
	
	/**
	 * Command will be executed on background thread.
	 */
	public static final int EXEC_ON_BACKGROUND_THREAD=1;
	
    /**
     * Execute this command
     * @param threadIndex
     */
    public void execute(int threadIndex);    
}
