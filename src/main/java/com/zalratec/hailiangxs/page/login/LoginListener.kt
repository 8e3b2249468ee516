/*
 * Serializable callback with one hook for a successful login.
 */
package com.zalratec.hailiangxs.page.login

import java.io.Serializable

interface LoginListener : Serializable {

    fun onLoginSuccess()
}
