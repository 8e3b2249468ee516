package com.zalratec.hailiangxs.bean

/**
 * A store module of this type mode scrolled into view and must report its exposure.
 */
class SrollUploadEvent(val typeMode: Int)
