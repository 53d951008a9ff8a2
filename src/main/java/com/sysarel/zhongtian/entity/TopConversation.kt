package com.sysarel.zhongtian.entity

/**
 * One entry of api/queryMyFriend (AppService.getTopConversations). Nothing reads its fields yet.
 */
class TopConversation
