package com.braderio.rebate.entity

class Msg
