/*
 * Removes an unpaired pen from the paired-devices section, using the fragment and item name held
 * by the confirm listener, and then redraws the list.
 */
package com.belravan.android.sdk.app.fragment;

import android.view.View;

class RemoveItemRunnable implements Runnable
{
    final ConfirmClickListener listener;
    
    RemoveItemRunnable(ConfirmClickListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void run()
    {
        View rootView = listener.fragment.getView();
        
        // If the fragment has no view, for example after it was torn down, nothing is removed.
        if (rootView != null)
        {
            listener.fragment.pairedAdapter.remove(listener.nameValue);
            
            listener.fragment.sectionAdapter.notifyDataSetChanged();
            rootView.invalidate();
        }
    }
}
