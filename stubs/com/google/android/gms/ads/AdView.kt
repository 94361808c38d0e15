// A stand-in for AdMob's banner AdView (com.google.android.gms:play-services-ads 19.x), not the real
// SDK: the network has no ad to serve, so the view is a plain light grey box of banner height
// (50 dp) that says "Реклама", and loadAd changes nothing.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE))
        minimumHeight = (50 * resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            text = "Реклама"
            setTextColor(Color.GRAY)
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun loadAd(adRequest: AdRequest) {
    }
}
