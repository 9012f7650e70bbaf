/*
 * Four pages with only a title bar: rescue way, rescue phone, feedback and privacy policy.
 */
package com.aldatec.customer.ui.activity

class RescueWayActivity : SimplePageActivity("救助方式")

class TelephoneActivity : SimplePageActivity("救助电话")

class FeedBackActivity : SimplePageActivity("意见反馈")

class PrivacyActivity : SimplePageActivity("隐私政策")
