/*
 * Menu listener for a message with two actions. It dismisses actionMenu if one is set and calls
 * access$5400. It then sends action 0 to access$3400 and action 1 to access$3900, passing the item
 * each time; other action numbers are ignored.
 */
package com.linecorp.linecast.messageboard;

import com.linecorp.linecast.messageboard.menu.MessageMenu;

final class MessageListFragmentClosure3 implements MessageMenu.MessageMenuItemListener
{
    final MessageListFragment owner;
    final 
    MessageItem item;
    
    MessageListFragmentClosure3(final MessageListFragment fragment, final MessageItem item) {
        this.owner = fragment;
        this.item = item;
    }
    
    @Override
    public final void onItemSelected(final MessageMenu.SelectedMenuItem selectedMenuItem) {
        // If no actionMenu is set, only the switch below runs.
        if (this.owner.actionMenu != null) {
            this.owner.actionMenu.dismiss();
            MessageListFragment.access$5400(this.owner);
        }
        switch (selectedMenuItem.action) {
            case 0: {
                MessageListFragment.access$3400(this.owner, this.item);
                break;
            }
            case 1: {
                MessageListFragment.access$3900(this.owner, this.item);
                break;
            }
            default:
                break;
        }
    }
}
