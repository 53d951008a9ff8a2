// Stand-in for Rong IMLib 2.x's MessageContent (not served here): base of every message type.
// A type is annotated with @MessageTag and has a public (byte[]) constructor that decodes what encode() wrote.
package io.rong.imlib.model;

public abstract class MessageContent {

    /** Sender info carried with the message (RongIM.setMessageAttachedUserInfo). */
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
