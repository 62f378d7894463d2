/*
 * Row with a title, hint, tail text, unit and arrow, filled from info_* attributes at inflation
 * and updated later through setTailText or the exposed views. findCachedViewById adds a lazily
 * created id-to-view map so repeated lookups skip the view tree.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.veltedex.yiqudao.R

class InformationListItem  @JvmOverloads constructor(context: Context, attrs: AttributeSet):ConstraintLayout(context, attrs) {

     val titleView: AppCompatTextView
     val hintView: AppCompatTextView
     val tailTextView: AppCompatTextView
     val tailView: AppCompatImageView
     val tailTextUnitView:AppCompatTextView

     /**
      * Takes a string resource id; the String overload below sets literal text, and passing null
      * to it clears the text.
      */
     fun setTailText(resId:Int){
          tailTextView.setText(resId)
     }

     fun setTailText(text:String?){
          tailTextView.text=text
     }

     init {
          LayoutInflater.from(context).inflate(R.layout.widget_information_list_item, this)
          titleView=findViewById(R.id.title)
          hintView=findViewById(R.id.hint)
          tailTextView=findViewById(R.id.tail_text)
          tailView=findViewById(R.id.tail)
          tailTextUnitView=findViewById(R.id.tail_text_unit)

          context.obtainStyledAttributes(attrs, R.styleable.InformationListItem).apply {
               val title = getString(R.styleable.InformationListItem_info_title)
               val hint = getString(R.styleable.InformationListItem_info_hint)
               val tailText = getString(R.styleable.InformationListItem_info_tail_text)
               val tailTextUnit=getString(R.styleable.InformationListItem_info_tail_unit)
               val arrowVisible = getBoolean(R.styleable.InformationListItem_info_with_arrow, true)
               titleView.text = title
               // Hint and tail text replace the layout's text only when non-empty, whereas title
               // and unit are always set, so a missing attribute clears them.
               if (!TextUtils.isEmpty(hint))
                    hintView.text = hint
               if(!TextUtils.isEmpty(tailText))
                    tailTextView.text = tailText
               tailTextUnitView.text=tailTextUnit
               tailView.visibility = if (!arrowVisible) GONE else VISIBLE
               recycle()
          }
     }

     var viewCache: HashMap<Int, View?>? = null

     /**
      * The first call for an id searches the tree and stores the result, and later calls return
      * it. A null result is stored too but reads back as a miss, so an absent id is searched again
      * on every call.
      */
     fun findCachedViewById(id: Int): View? {
          if (viewCache == null) viewCache = hashMapOf()
          var view = viewCache!![id]
          if (view == null) {
               view = findViewById(id)
               viewCache!![id] = view
          }
          return view
     }
}
