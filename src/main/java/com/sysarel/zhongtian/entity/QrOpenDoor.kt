package com.sysarel.zhongtian.entity

class QrOpenDoor {

    var community_code: String? = ""//社区编码
    var room_code: String? = ""//房屋编码
    var door_code: String? = ""//门禁编码
    var code_code: String? = ""//二维码编码
    /**
     * Dates are kept as raw strings, with no parsing or format check here.
     */
    var start_date: String? = ""//开始时间
    var end_date: String? = ""//结束时间
    var state:Int?=0//	二维码开门状态 0 未开始  1 进行中  2 已结束
}
