package com.braderio.rebate.entity

class ErrorOrder
