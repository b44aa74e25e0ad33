package com.braderio.base.ui

import com.braderio.base.components.TitleBarActivity

/**
 * The same title bar activity, under the name some screens use.
 */
open class BaseTitleActivity : TitleBarActivity()
