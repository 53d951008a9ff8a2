// Stand-in for Rong IMKit 2.x's IUnReadMessageObserver (not served here).
package io.rong.imkit.manager;

public interface IUnReadMessageObserver {
    /** Unread total of the conversation types the observer was added for. */
    void onCountChanged(int count);
}
