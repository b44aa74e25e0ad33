package com.braderio.rebate.business.main

import com.igexin.sdk.GTIntentService

/**
 * Receives the Getui pushes (MainActivity registers it); push is a plain stand-in, so none arrive.
 */
class DemoIntentService : GTIntentService()
