// Stand-in for Rong IMKit 2.x's RongMessageItemLongClickActionManager (not served here): the actions a long press
// on a message offers.
package io.rong.imkit;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.MessageItemLongClickAction;

import java.util.ArrayList;
import java.util.List;

public class RongMessageItemLongClickActionManager {
    private static RongMessageItemLongClickActionManager instance = new RongMessageItemLongClickActionManager();
    private final List<MessageItemLongClickAction> actions = new ArrayList<>();

    public static RongMessageItemLongClickActionManager getInstance() {
        return instance;
    }

    static void reset() {
        instance = new RongMessageItemLongClickActionManager();
    }

    /** An action with the same title replaces the earlier one. */
    public void addMessageItemLongClickAction(MessageItemLongClickAction action) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).getTitleResId() == action.getTitleResId()) {
                actions.set(i, action);
                return;
            }
        }
        actions.add(action);
    }

    /** The actions whose show filter accepts this message. */
    public List<MessageItemLongClickAction> getMessageItemLongClickActions(UIMessage message) {
        List<MessageItemLongClickAction> list = new ArrayList<>();
        for (MessageItemLongClickAction action : actions) {
            if (action.filter(message)) {
                list.add(action);
            }
        }
        return list;
    }
}
