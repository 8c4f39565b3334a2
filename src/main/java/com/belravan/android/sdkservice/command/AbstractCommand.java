package com.belravan.android.sdkservice.command;

/**
 * Subclasses must implement execute. This class adds no other behaviour.
 */
public abstract class AbstractCommand implements Command {
	
	/******************
	 * Fields
	 ******************/
	/**
	 * Specify where to execute this command: UI thread(0) or background thread(1).
	 * Default is UI thread(0).
	 */
	private int execMode = EXEC_ON_UI_THREAD;
	

   @Override
   public abstract void execute(int threadIndex);
    
}
