package com.braderio.rebate.entity

/**
 * The detail request's answer: the good and the goods recommended with it.
 */
class DetailEntity(val detail: Detail, val cnxh: List<GoodEntity>)
