package com.braderio.rebate.entity

class CashAd
