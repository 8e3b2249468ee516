package com.zalratec.hailiangxs.bean

//更新书架
class UpdateShuJiaEvent
