/*
 * Shows four health pages for one user in a ViewPager, with a CommonTabLayout as the tab strip.
 * The user ID comes in through newInstance's arguments, is read back in onCreate, and initView
 * passes it to each page's own newInstance. initView then builds the page list and tab entries in
 * the same order, attaches the adapter, and adds a listener on each widget so that tabs and pager
 * follow each other.
 */
package com.aldatec.customer.module.heath

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View

import com.aldatec.customer.R
import com.aldatec.customer.ui.fragment.LazyFragment
import com.aldatec.customer.widget.tablayout.CommonTabLayout
import com.aldatec.customer.widget.tablayout.CustomTabEntity
import com.aldatec.customer.widget.tablayout.OnTabSelectListener

class HealthFragment : LazyFragment() {
    companion object {

        var BUG_TAG: String = "HealthFragment"
            private set

        fun getInstance(): HealthFragment = HealthFragment()

        /**
         * Stores the ID under the "userID" key that onCreate reads, and a null argument makes the
         * !! throw.
         */
        fun newInstance(userID: Long?):HealthFragment{
            val fragment = HealthFragment()
            val bundle = Bundle()
            bundle.putLong("userID",userID!!)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Stays null for a fragment made by getInstance, because that fragment has no arguments to
     * read.
     */
    private  var userID:Long? = null

    private var mFragments: ArrayList<Fragment>? = null

    /**
     * Titles, both icon arrays and the page list are matched by index, so all four must keep the
     * same length and order.
     */
    private val mTitles = arrayOf("数据", "动态", "体检", "方案")
    private val mIconUnSelectIds = intArrayOf(
            R.drawable.icon_health_data,
            R.drawable.icon_health_moment, R.drawable.icon_health_report, R.drawable.icon_health_plan)
    private val mIconSelectIds = intArrayOf(
            R.drawable.icon_health_data,
            R.drawable.icon_health_moment, R.drawable.icon_health_report, R.drawable.icon_health_plan)
    private val mTabEntities = ArrayList<CustomTabEntity>()


    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_health
    }

    override fun initView(view: View) {

        // userID must already have been set by onCreate, because every page takes it as its
        // argument.
        val healthDataFragment = FragmentData.newInstance(userID)
        val healthMoment = FragmentMoment.newInstance(userID)
        val healthReport = FragmentReport.newInstance(userID)
        val healthPlan = FragmentPlan.newInstance(userID)




        mFragments = java.util.ArrayList()
        mFragments?.add(healthDataFragment)
        mFragments?.add(healthMoment)
        mFragments?.add(healthReport)
        mFragments?.add(healthPlan)

        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }

        // The pages are this fragment's children, so they live and are restored with it.
        this.view!!.findViewById<ViewPager>(R.id.viewPager).adapter = MyPagerAdapter(childFragmentManager)
        this.view!!.findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)
        // Tapping a tab moves the pager, and the page listener below moves the tab when the user
        // swipes.
        this.view!!.findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                this@HealthFragment.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = position

            }

            override fun onTabReselect(position: Int) {

            }
        })
        this.view!!.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                this@HealthFragment.view!!.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = position
            }
        })

        this.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        // A limit of 4 covers the three other pages, so none of the four is torn down while
        // switching.
        this.view!!.findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
    }

    override fun loadData() {

    }

    override fun onVisible() {

    }

    override fun onInvisible() {

    }

    override fun onRelease() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getLong returns 0 if the bundle lacks the key, so userID is null only when there are no
        // arguments.
        userID = arguments?.getLong("userID")
        Log.e(BUG_TAG,"userID:$userID")
    }

    private inner class MyPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getCount(): Int {
            // initView fills mFragments before attaching this adapter, so the !! holds once the
            // pager asks for pages.
            return mFragments!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mTitles[position]
        }

        override fun getItem(position: Int) = mFragments?.get(position)
    }



}
