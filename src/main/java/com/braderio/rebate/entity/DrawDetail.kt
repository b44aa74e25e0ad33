package com.braderio.rebate.entity

class DrawDetail
