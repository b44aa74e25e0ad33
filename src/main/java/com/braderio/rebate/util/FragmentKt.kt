package com.braderio.rebate.util

import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment's root view; throws while it has none (before onCreateView or after onDestroyView).
 */
fun Fragment.requireView(): View = view!!
