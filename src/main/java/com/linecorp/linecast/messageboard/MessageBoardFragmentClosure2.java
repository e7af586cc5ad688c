/*
 * Wraps a MessageBoardFragment in a Runnable that, when run, hands it to one static
 * MessageBoardFragment method.
 */
package com.linecorp.linecast.messageboard;

final class MessageBoardFragmentClosure2 implements Runnable {
    /**
     * Assigned once in the constructor; each run call passes it to that method.
     */
    final MessageBoardFragment fragment;

    MessageBoardFragmentClosure2(final MessageBoardFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void run() {
        MessageBoardFragment.access$3200(fragment);
    }
}
