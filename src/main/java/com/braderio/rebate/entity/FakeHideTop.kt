package com.braderio.rebate.entity

/**
 * Event: the home list scrolled, so hide (or show) the top bar.
 */
class FakeHideTop(val isHide: Boolean)
