/*
 * Empty class holding no state; only its type carries meaning.
 */
package com.zalratec.hailiangxs.bean

class CheckSignStatus
