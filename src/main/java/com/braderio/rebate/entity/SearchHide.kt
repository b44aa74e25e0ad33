package com.braderio.rebate.entity

/**
 * Event: the home top bar is hidden (or shown).
 */
class SearchHide(val isHide: Boolean)
