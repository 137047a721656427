package com.wellavio.rose.component

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import com.blankj.utilcode.util.LogUtils
import androidx.appcompat.app.AppCompatActivity

abstract class BaseBindingActivity<PageDataBinding : ViewDataBinding> : AppCompatActivity() {
    protected lateinit var uiBinding: PageDataBinding
    protected val binding: PageDataBinding get() = uiBinding
    // Activity has a hidden final isResumed() of its own, so the getter takes another JVM name.
    @get:JvmName("isPageResumed")
    var isResumed: Boolean = false
        private set

    /**
     * This is final so the binding is always set before onViewBound runs.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiBinding = createBinding()
        setContentView(uiBinding.root)
        onViewBound(savedInstanceState)
    }

    protected abstract fun createBinding(): PageDataBinding
    protected open fun onViewBound(savedInstanceState: Bundle?) {}
    override fun onStart() {
        super.onStart()
        LogUtils.dTag("PinkApp", "onStart")
        // This becomes true in onStart and onResume, and false in onPause.
        isResumed = true
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        LogUtils.dTag("PinkApp", "onPause")
        isResumed = false
    }
}
