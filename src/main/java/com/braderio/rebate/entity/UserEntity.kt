package com.braderio.rebate.entity

class UserEntity(val user: User)
