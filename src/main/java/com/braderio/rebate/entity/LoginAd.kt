package com.braderio.rebate.entity

class LoginAd
