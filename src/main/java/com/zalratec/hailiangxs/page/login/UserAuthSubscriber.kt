/*
 * Adds no overrides, so userAuth results get only SimpleEasySubscriber's default handling.
 */
package com.zalratec.hailiangxs.page.login

import com.zalratec.hailiangxs.bean.BaseBean
import com.zalratec.hailiangxs.rxjava.SimpleEasySubscriber

class UserAuthSubscriber : SimpleEasySubscriber<BaseBean?>()
