/*
 * Holds a platform name and a JiGuang ShareParams, both mutable after construction.
 */
package com.zalratec.hailiangxs.bean

import cn.jiguang.share.android.api.ShareParams

class ShareEvent(var platName: String, var params: ShareParams)
