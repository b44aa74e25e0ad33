package com.braderio.rebate.entity

/**
 * Event: reload the home tab.
 */
class FakeFresh
