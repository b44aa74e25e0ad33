package com.braderio.rebate.entity

class Bill
