package databinding

import android.view.View
import androidx.databinding.ViewDataBinding

/**
 * Base of the bindings written by hand (no binding compiler runs here): it holds the layout's
 * root and has no variables; each subclass looks up the views its screen reads.
 */
abstract class PlainBinding(root: View) : ViewDataBinding(null as Any?, root, 0) {
    init {
        setRootTag(root)
    }

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
}
