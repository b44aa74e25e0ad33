package com.braderio.rebate.entity

class Draw
