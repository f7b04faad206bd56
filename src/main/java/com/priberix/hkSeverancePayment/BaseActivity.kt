/*
 * Declares an open, empty AppCompatActivity subclass that other activities can extend.
 */
package com.priberix.hkSeverancePayment

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
