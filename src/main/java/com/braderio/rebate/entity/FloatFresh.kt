package com.braderio.rebate.entity

/**
 * Event: a list stopped scrolling (isShow) or started, for the floating entry.
 */
class FloatFresh(val isShow: Boolean)
