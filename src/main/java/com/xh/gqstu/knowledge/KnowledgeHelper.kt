/*
 * Builds a tree from a flat list of knowledge records. convertKnowledgeLevel sorts the records,
 * splits top-level entries from the rest, and passes both to setKnowledgeLevelParams. That method
 * recurses depth-first and sets each node's level, position markers, code path and child list in
 * place on the same bean objects. Each node gets fresh copies of the inherited lists, so siblings
 * never share them.
 */
package com.xh.gqstu.knowledge

import android.os.Environment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xh.common.bean.KnowledgeBean
import com.xh.common.bean.KnowledgeChildBean
import com.xh.common.utils.FileUtils

import java.io.File

import kotlin.jvm.JvmStatic

object KnowledgeHelper {

    /**
     * 将平铺的知识点数据按 tagIndex 排序后转换为层级结构
     */
    @JvmStatic
    fun convertKnowledgeLevel(data: MutableList<KnowledgeChildBean>?): List<KnowledgeBean> {
        var result: MutableList<KnowledgeBean> = mutableListOf()
        data?.let {
            // Sorting by tagIndex fixes sibling order, and the halfType markers below depend on
            // that order.
            if (it.size > 1) {
                it.sortWith { o1, o2 ->
                    compareValues(o1.tagIndex, o2.tagIndex)
                }
            }
            val topList = data.filter {
                it.isTopLevel
            }
            val child = data.filter {
                !it.isTopLevel
            }

            // Top-level nodes start at level 0 with empty inherited lists. The parent id "0" keeps
            // their own codes out of parentIds.
            setKnowledgeLevelParams(topList, 0, child, mutableListOf(), mutableListOf(), "0")
            result = topList.toMutableList<KnowledgeBean>()
        }
        return result
    }

    /**
     * 设置层级数据
     */
    @JvmStatic
    private fun setKnowledgeLevelParams(
        list: List<KnowledgeBean>?, level: Int, sons: List<KnowledgeBean>?,
        halfTypes: MutableList<Int>, ps: MutableList<String>, pid: String
    ) {
        list?.forEachIndexed { index, bean ->
            if (bean is KnowledgeChildBean) {
                val bangCode = bean.tagCode
                val halfTypes2: MutableList<Int> = mutableListOf()
                halfTypes2.addAll(halfTypes)
                val ps2: MutableList<String> = mutableListOf()
                ps2.addAll(ps)


                // A lone child gets halfType 3 and pushes 3; a first child gets 1 and pushes 0; a
                // last child gets 2 and pushes 3; any other gets 0 and pushes 0. So three siblings
                // get halfTypes 1, 0, 2, and the last one's children inherit a list ending in 3.
                if (index == 0 && 1 == list.size) {
                    // 第一个，即当前节点在一个集合中，则在最左和最右边
                    bean.halfType = 3
                    halfTypes2.add(3)
                } else if (index == 0) {
                    // 第一个
                    bean.halfType = 1
                    halfTypes2.add(0)
                } else if (list.size == (index + 1)) {
                    // 最后一个
                    bean.halfType = 2
                    halfTypes2.add(3)
                } else {
                    bean.halfType = 0
                    halfTypes2.add(0)
                }

                bean.level = level
                bean.halfTypes = halfTypes2
                // Only nodes below the top level add their own code. parentIds therefore holds the
                // non-top-level codes on the path, including the node's own.
                if (!pid.isNullOrEmpty() && pid != "0") {
                    ps2.add(bangCode)
                }
                bean.parentIds = ps2


                if (sons == null) {
                    bean.child = null
                } else {
                    // Children are found by scanning the whole non-top-level list for a matching
                    // parentTagCode.
                    val mutableList = sons.filter {
                        it.parentTagCode == bangCode
                    }.toMutableList()
                    bean.child = mutableList
                }
                bean.notShowQuestionCount = false
                val childList = bean.child
                // 自身题目数量不大于0时不展示题目数字
                bean.notShowQuestionCount = bean.questionCount <= 0
                // A null or empty child list counts as empty, which stops the recursion.
                var childIsEmpty = childList?.isEmpty() != false
                if (!childIsEmpty) {
                    // 存在儿子
                    setKnowledgeLevelParams(childList, level + 1, sons, halfTypes2, ps2, bangCode)
                }
            }
        }
    }

    fun getTestData(): List<KnowledgeChildBean> {
        val json = FileUtils.readFromFile(File(Environment.getExternalStorageDirectory().toString() + "/zalnerex/testdata.txt"))
        return Gson().fromJson(json, object : TypeToken<List<KnowledgeChildBean>>() {}.type)
    }
}
