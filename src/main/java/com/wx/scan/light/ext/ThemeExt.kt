package com.wx.scan.light.ext

import com.wx.scan.light.R

/** Theme every activity sets before inflating its views. */
fun getAppTheme(): Int = R.style.AppTheme
