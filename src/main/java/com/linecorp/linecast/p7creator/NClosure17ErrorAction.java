package com.linecorp.linecast.p7creator;

/**
 * Error path for the resume status check; called after a 100 ms delay.
 */
final class NClosure17ErrorAction implements Runnable
{
    final NClosure17 parent;
    
    NClosure17ErrorAction(final NClosure17 parent) {
        this.parent = parent;
    }
    
    @Override
    public final void run() {
        BroadcastStreamController.access$23600(this.parent.controller);
    }
}
