// Stand-in for Rong IMKit 2.x's RongUserInfoManager (not served here): the user-info cache, filled by the app's
// UserInfoProvider and RongIM.refreshUserInfoCache.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.ImStore;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {
    private static final RongUserInfoManager instance = new RongUserInfoManager();

    public static RongUserInfoManager getInstance() {
        return instance;
    }

    /** Cached info; if unknown the UserInfoProvider is asked (it may answer null and refresh the cache later). */
    public UserInfo getUserInfo(String userId) {
        return ImStore.getInstance().getUserInfo(userId);
    }
}
