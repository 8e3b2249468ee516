/*
 * Declares an empty class; an instance carries nothing beyond its type.
 */
package com.zalratec.hailiangxs.bean

class TokenFailedEvent
