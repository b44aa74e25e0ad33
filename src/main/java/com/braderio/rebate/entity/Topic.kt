package com.braderio.rebate.entity

class Topic
