package com.sysarel.ztemployee.jpush

import cn.jpush.android.service.JPushMessageReceiver

/**
 * 极光推送事件接收器
 */

class JMessageReceiver : JPushMessageReceiver()
