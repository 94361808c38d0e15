// A stand-in for PhotoView (com.github.chrisbanes:PhotoView), not the real library, which no served
// artifact holds: a plain image view usable in a layout, without pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
