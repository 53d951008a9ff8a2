/*
 * An empty view model that only inherits ZTViewModel's behaviour.
 */
package com.sysarel.ztemployee.ui.viewmodel

import com.sysarel.zhongtian.base.viewmodel.ZTViewModel

class WebViewModel : ZTViewModel() {

}
