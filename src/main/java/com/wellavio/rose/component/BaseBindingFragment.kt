/*
 * Base fragment that inflates a data binding through createBinding in onCreateView and exposes it
 * as uiBinding and binding. onViewCreated calls onFirstViewCreated only while the flag is unset,
 * then sets it, and onDestroyView clears it, so setup runs once for each created view.
 * onCreateView and onViewCreated are final, so subclasses supply createBinding and put view setup
 * in onFirstViewCreated.
 */
package com.wellavio.rose.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseBindingFragment<PageDataBinding : ViewDataBinding> : Fragment() {
    protected lateinit var uiBinding: PageDataBinding
    protected val binding: PageDataBinding get() = uiBinding
    /**
     * This flag is cleared with the view, so onFirstViewCreated runs once for each view, also one
     * made again, for example on the back stack.
     */
    private var initialized: Boolean = false

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // uiBinding is replaced for each new view, so a reference kept from an earlier view points
        // at that old view after it is destroyed.
        uiBinding = createBinding(inflater, container)
        return uiBinding.root
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!initialized) {
            onFirstViewCreated(savedInstanceState)
        }
        initialized = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        initialized = false
    }

    protected abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): PageDataBinding

    protected open fun onFirstViewCreated(savedInstanceState: Bundle?) {}
}
