/*
 * Base fragment that inflates the layout id a subclass returns from getLayoutId, stores it in
 * rootView, and calls initView then initData before returning it; each view teardown calls
 * clearViewCache.
 */
package com.veltedex.yiqudao.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    lateinit var rootView: View

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // rootView is set first so both hooks can use it.
        rootView = inflater.inflate(getLayoutId(), container, false)
        initView()
        initData()
        return rootView
    }

    open fun initView() {}

    open fun initData() {}

    private var viewCache: HashMap<Int, View?>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
