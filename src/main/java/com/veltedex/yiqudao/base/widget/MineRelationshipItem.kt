/*
 * Pairs a number view and a name label, inflated into this linear layout and filled from XML
 * attributes. Afterwards only the number has a setter; the name keeps its XML text unless the
 * public field is written directly.
 */
package com.veltedex.yiqudao.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.veltedex.yiqudao.R

class MineRelationshipItem(context: Context, attributeSet: AttributeSet) : LinearLayoutCompat(context, attributeSet) {
    lateinit var relationshipNum: FontWeightTextView
    lateinit var relationshipName: AppCompatTextView

    init {
        LayoutInflater.from(context).inflate(R.layout.item_mine_teachers_item, this)

        relationshipNum = findViewById(R.id.relationship_item_num)
        relationshipName = findViewById(R.id.relationship_item_name)

        // A missing attribute gives null, which shows as empty text.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.RelationshipItem)
        relationshipNum.text = typedArray.getString(R.styleable.RelationshipItem_rel_number)
        relationshipName.text = typedArray.getString(R.styleable.RelationshipItem_rel_name)

        typedArray.recycle()
    }

    /**
     * Replaces the number read from XML; it takes a ready-made String, so the caller does any
     * formatting of the value.
     */
    fun setRelationshipNumText(text: String) {
        relationshipNum.text = text
    }
}
