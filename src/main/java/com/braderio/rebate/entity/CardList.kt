package com.braderio.rebate.entity

class CardList
