/*
 * A page with only a title bar, titled for binding a smart watch.
 */
package com.aldatec.customer.module.watch

import com.aldatec.customer.ui.activity.SimplePageActivity

class BindWatchActivity : SimplePageActivity("绑定智能手表")
