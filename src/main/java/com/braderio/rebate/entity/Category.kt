package com.braderio.rebate.entity

class Category
