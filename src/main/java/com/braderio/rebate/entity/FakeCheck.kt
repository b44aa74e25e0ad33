package com.braderio.rebate.entity

/**
 * Event: show the deals tab at index.
 */
class FakeCheck(val index: Int)
