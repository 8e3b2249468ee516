/*
 * Carries one immutable flag, isLogin, telling login apart from logout.
 */
package com.zalratec.hailiangxs.bean

class LoginInOrOutEvent(val isLogin: Boolean)
