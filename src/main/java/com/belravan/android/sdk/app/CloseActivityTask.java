/*
 * Runnable that, when the manager's context is a PenInfoActivity not yet finishing, clears the
 * manager's keep-open flag and finishes that activity.
 */
package com.belravan.android.sdk.app;

class CloseActivityTask
  implements Runnable
{
	final PenSessionManager manager;
  CloseActivityTask(PenSessionManager manager)
  {
	  this.manager = manager;
  }

  @Override
  public void run()
  {
    if ((this.manager.context != null) && (!((PenInfoActivity)this.manager.context).isFinishing()))
    {
      this.manager.setKeepOpen(false);
      ((PenInfoActivity)this.manager.context).finish();
    }
  }
}
