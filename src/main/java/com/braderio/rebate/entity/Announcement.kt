package com.braderio.rebate.entity

class Announcement
