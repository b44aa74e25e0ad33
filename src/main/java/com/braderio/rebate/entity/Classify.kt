package com.braderio.rebate.entity

class Classify
