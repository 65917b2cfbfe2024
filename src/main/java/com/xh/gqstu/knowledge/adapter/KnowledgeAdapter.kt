/*
 * Shows a knowledge-point tree as one flat list. Expanding a node inserts its child beans right
 * after its row, and collapsing removes all of their descendant rows. mSelectIds holds the
 * expanded path from the top level down, and mSelectCatalogId holds the chosen leaf; convert reads
 * both to draw arrows and the highlight. setData with open ids builds the list and walks a path
 * through openDefault and openCatalog, while taps go through onClickKnowledgeItem to open or close
 * nodes. Selection changes reach OnKnowledgeChangeListener as a list of tagCodes, ending with the
 * leaf when one is selected.
 */
package com.xh.gqstu.knowledge.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.xh.common.bean.KnowledgeBean
import com.xh.common.bean.KnowledgeChildBean
import com.xh.common.ext.gone
import com.xh.common.ext.inflate
import com.xh.common.ext.show
import com.xh.common.mmkv.MmkvUtils
import com.xh.common.widget.DottedLine
import com.xh.gqstu.R
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.util.DensityUtil

/**
 * 描述：知识点树形控件
 */
class KnowledgeAdapter(context: Context,
                       var isFirst: Boolean = true,
                       private val mListener: OnKnowledgeChangeListener) :
        BaseQuickAdapter<KnowledgeBean, BaseViewHolder>(R.layout.item_knowledge_list) {
    /**
     * Set to each item as convert binds it, so it holds the most recently bound bean, not a
     * selected one.
     */
    private var mData: KnowledgeBean? = null

    /**
     * 选择的路径id
     */
    private val mSelectIds: MutableList<String> = ArrayList()

    /**
     * 选择的章节id
     */
    private var mSelectCatalogId: String? = null

    /**
     * 是否能点击展开章节
     */
    var canClick = false

    /**
     * 课本id
     */
    var bookId: String? = null

    /**
     * 离线状态:显示题目数量：部分章节不展示 题目数量
     */
    private val hasOffline: Boolean
    /**
     * Convert shows a count only when this is true, and even then not for beans whose
     * notShowQuestionCount is set.
     */
    var showQuestionCount: Boolean = false

    /**
     * 展开, 收缩章节
     */
    fun onClickKnowledgeItem(data: KnowledgeBean, isArrow: Boolean = false) {
        // Arrow taps and nodes with no questions (count zero or below) toggle expansion; a node
        // with questions is reported as picked instead and the tree stays as it is.
        if (isArrow || 0 >= data.questionCount) {
            if (mSelectIds.contains(data.tagCode)) {
                close(data)
            } else {
                open(data, true)
            }
        } else {
            // Sends a copy of the path with this node's tagCode appended once, leaving mSelectIds
            // unchanged; e.g. path [A, A1] with a tap on A2 sends [A, A1, A2], and a tap on A1
            // sends [A, A1].
            mListener.onKnowledgeChange(
                    data,
                    mSelectIds.toMutableList().apply {
                        if (!contains(data.tagCode)) add(data.tagCode)
                    },
                    true
            )
        }
    }

    /**
     * 取消选择
     */
    fun setUnCheckedStatus() {
        // mSelectCatalogId is cleared on the first match, so later rows compare against null and
        // at most one index is collected.
        val unCheckedList = data.mapIndexed { index, it ->
            if (!mSelectCatalogId.isNullOrEmpty() && TextUtils.equals(mSelectCatalogId, it.tagCode)) {
                mSelectCatalogId = null
                return@mapIndexed index
            }
            null
        }.filterNotNull()

        if (unCheckedList.isNotEmpty()) {
            mSelectCatalogId = null
            // Only the formerly highlighted row is rebound, so convert redraws it in the
            // unselected colours.
            unCheckedList.forEach { notifyItemChanged(it) }
        }
    }

    /**
     *
     * @param openCatalogIds MutableList<String>
     * @param been MutableList<KnowledgeBean>
     */
    fun setData(been: List<KnowledgeBean>?, openCatalogIds: MutableList<String>?) {
        // The path is cleared before the list is replaced because openDefault rebuilds it from the
        // ids; mSelectCatalogId is left as it is.
        mSelectIds.clear()
        setList(been)
        // openCatalog removes ids from the front of the given list, so the caller's list is
        // changed.
        openDefault(openCatalogIds)
        // A full refresh is needed because rows were inserted straight into data without per-item
        // notifications.
        notifyDataSetChanged()
    }

    /**
     *
     * @param been MutableList<KnowledgeBean>
     */
    fun setData(been: List<KnowledgeBean>) {
        // Nothing is expanded here, so every row shown is one of the given beans.
        mSelectIds.clear()
        setList(been)
    }

    /**
     * 打开默认选项
     * @param openCatalogIds MutableList<String>
     */
    private fun openDefault(openCatalogIds: MutableList<String>?) {
        if (data.isEmpty()) {
            return
        }

        val ids: MutableList<String> = openCatalogIds ?: ArrayList()
        if (ids.isEmpty()) {
            // With no ids given, the path follows first children down, e.g. A → A1 → A1a, so the
            // first leaf ends up selected.
            setDefaultCatalogId(data, ids)
        }
        openCatalog(ids)
    }

    /**
     *
     * @param been List<KnowledgeBean>
     * @param openCatalogIds MutableList<String>
     */
    private fun setDefaultCatalogId(been: List<KnowledgeBean>,
                                    openCatalogIds: MutableList<String>) {
        if (been.isEmpty()) {
            return
        }
        val first = been.first()
        openCatalogIds.add(first.tagCode)

        first.child?.let {
            if (it.isNotEmpty()) {
                // Recursion stops at a node whose child list is null or empty, so the last id
                // added belongs to such a node.
                setDefaultCatalogId(it, openCatalogIds)
            }
        }
    }

    /**
     *
     * @param openCatalogIds MutableList<String> 需要展开的tagCodes
     */
    private fun openCatalog(openCatalogIds: MutableList<String>) {
        if (openCatalogIds.isEmpty()) {
            return
        }
        // One id is handled per call, front first; each later id is searched across the whole
        // list, which by then holds the children just inserted.
        val catalogId = openCatalogIds.removeFirstOrNull()

        var cloud = false
        for (index in 0 until data.size) {
            val bean = data[index]
            if (TextUtils.equals(bean.tagCode, catalogId)) {
                cloud = true
                val childs = bean.child
                if (!childs.isNullOrEmpty()) {
                    // Children go right after their parent so the flat list reads in tree order.
                    data.addAll(index + 1, childs)
                    mSelectIds.add(bean.tagCode)
                    if (openCatalogIds.isEmpty()) {
                        // When the given ids end on a node with children, its first child is
                        // queued so the walk continues down to a leaf.
                        openCatalogIds.add(childs.first().tagCode)
                    }
                    openCatalog(openCatalogIds)
                } else {
                    //最后一个
                    mSelectCatalogId = bean.tagCode
                    // Only the first leaf reached while isFirst is true is reported, with isClick
                    // false; later walks select the leaf silently.
                    if (mListener != null && isFirst) {
                        isFirst = false
                        val treeCodes = mutableListOf<String>()
                        treeCodes.addAll(mSelectIds)
                        mSelectCatalogId?.let {
                            treeCodes.add(it)
                        }

                        mListener.onKnowledgeChange(
                                bean,
                                treeCodes,
                                false
                        )
                    }
                }
                break
            }
        }

        // Reached when the id taken from the front is on no row; any ids still left in the list
        // are not walked.
        if (!cloud) {
            //如果为空，当前知识点下没有内容
            mListener?.onWithoutKnowledge()
        }
    }

    /**
     *
     * @param bean KnowledgeBean
     * @param click Boolean isArrow
     */
    private fun open(bean: KnowledgeBean, click: Boolean) {
        // Reached from onClickKnowledgeItem only for nodes not on the path, so the early return
        // below fires when the node is the selected leaf.
        val tagCode = bean.tagCode

        //打开上次选过的分支
        if ((!mSelectCatalogId.isNullOrEmpty()
                        && TextUtils.equals(mSelectCatalogId, tagCode))
                || mSelectIds.contains(tagCode)) {
            // Tapping the selected leaf again re-reports the current path and leaf without
            // touching the list.
            if (mListener != null && click) {
                val treeCodes = mutableListOf<String>()
                treeCodes.addAll(mSelectIds)
                mSelectCatalogId?.let {
                    treeCodes.add(it)
                }
                mListener.onKnowledgeChange(
                        bean,
                        treeCodes,
                        true
                )
            }
            return
        }

        // Collapses the branch open at this node's level first so only one path stays expanded;
        // e.g. path [A, A2] and opening A3 under A cuts the path to [A] and drops A2's descendant
        // rows.
        removeCatalog(bean)
        var upData = false
        for (index in 0 until data.size) {
            val tag = data[index].tagCode
            if (TextUtils.equals(tagCode, tag)) {
                val childs = bean.child
                if (!childs.isNullOrEmpty()) {
                    mSelectIds.add(tagCode)
                    data.addAll(index + 1, childs)
                    // Expanding an inner node is reported only when canClick is set;
                    // mSelectCatalogId may still name a leaf from another branch and is appended.
                    if (canClick && mListener != null) {
                        val treeCodes = mutableListOf<String>()
                        treeCodes.addAll(mSelectIds)
                        mSelectCatalogId?.let {
                            treeCodes.add(it)
                        }

                        mListener.onKnowledgeChange(
                                bean,
                                treeCodes,
                                true
                        )
                    }
                } else {
                    //代表是准备展开的最后一个
                    mSelectCatalogId = tagCode
                    // A leaf is kept in mSelectCatalogId rather than in the path, and the listener
                    // hears of it only for clicks.
                    mListener?.let {
                        val treeCodes = mutableListOf<String>()
                        treeCodes.addAll(mSelectIds)
                        mSelectCatalogId?.let {
                            treeCodes.add(it)
                        }
                        if (click) {
                            mListener.onKnowledgeChange(
                                    bean,
                                    treeCodes,
                                    true
                            )
                        }
                    }
                    upData = true
                }
                break
            }
        }

        // In the leaf case the full refresh runs 300 ms later on the main handler; rows already
        // removed by removeCatalog stay on screen until then.
        if (upData) {
            //优化ui,准备展开的是最后一个，等到position停留后更新,适当延时处理
            XhBaseApplication.mMainHandler.postDelayed(
                    { notifyDataSetChanged() }, 300L)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     *
     * @param bean KnowledgeBean
     */
    private fun removeCatalog(bean: KnowledgeBean) {
        val parentTagCode = bean.parentTagCode
        // The parent's place in the path tells which branch is open at the same level as bean.
        val indexOf = mSelectIds.indexOf(parentTagCode)
        var selectedId: String? = null
        if (indexOf > -1) {
            val nextPosition = indexOf + 1
            if (nextPosition < mSelectIds.size) {
                // The entry after the parent is the sibling currently expanded; it and every
                // deeper entry leave the path.
                selectedId = mSelectIds[nextPosition]

                //删除
                mSelectIds.subList(nextPosition, mSelectIds.size).clear()
            } else {
                // The parent is the deepest path entry, so the open item at this level can only be
                // the selected leaf, which has no child rows to remove.
                selectedId = mSelectCatalogId
            }
        } else {
            //没有父类，直接删除
            selectedId = if (mSelectIds.size > 0) mSelectIds[0] else null
            mSelectIds.clear()
        }

        // Descendant ids come from the bean tree, not from the rows, so ids of children never
        // shown are included but match no row.
        val childIds = mutableSetOf<String>()
        for (tmpBean in data) {
            if (!TextUtils.equals(tmpBean.tagCode, selectedId)) {
                continue
            }
            tmpBean.child?.run {
                if (isNotEmpty()) {
                    setChildIds(childIds, this)
                }
            }
            break
        }

        // Walking backwards keeps unvisited indices valid while rows are removed; each id leaves
        // the set when used, so it deletes at most one row.
        for (i in data.size - 1 downTo 0) {
            val tagCode = data[i].tagCode
            if (childIds.contains(tagCode)) {
                childIds.remove(tagCode)
                data.removeAt(i)
            }
        }
    }

    /**
     *
     * @param bean KnowledgeBean
     */
    private fun close(bean: KnowledgeBean) {
        val tagCode = bean.tagCode
        // Only nodes on the expanded path can be closed; for others nothing is removed and nothing
        // is refreshed.
        if (!mSelectIds.contains(tagCode)) {
            return
        }

        val childIds = mutableSetOf<String>()
        bean.child?.run {
            setChildIds(childIds, this)
        }

        // The node's own row stays and only its tagCode leaves the path; descendant rows are
        // removed back to front, one row per collected id.
        for (i in data.size - 1 downTo 0) {
            val tag = data[i].tagCode
            if (TextUtils.equals(tagCode, tag)) {
                //删除当前
                mSelectIds.remove(tagCode)
            } else {
                //删除子类
                if (childIds.contains(tag)) {
                    childIds.remove(tag)
                    data.removeAt(i)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     *
     * @param ids MutableSet<String>
     * @param been List<KnowledgeBean>
     */
    private fun setChildIds(ids: MutableSet<String>, been: List<KnowledgeBean>) {
        // Depth-first walk that adds the tagCode of every descendant at any depth, e.g. A1 with
        // child A1a under it gives {A1, A1a}.
        for (b in been) {
            ids.add(b.tagCode)
            b.child?.run {
                if (isNotEmpty()) {
                    setChildIds(ids, this)
                }
            }
        }
    }

    /**
     * Holders are reused across positions, so every view property is set on each branch rather
     * than relying on earlier state.
     */
    override fun convert(holder: BaseViewHolder, item: KnowledgeBean) {
        val llParent = holder.getView<LinearLayout>(R.id.llParent)
        val dlDottedLine = holder.getView<DottedLine>(R.id.dlDottedLine)
        val ivArrow = holder.getView<ImageView>(R.id.ivArrow)
        val tvName = holder.getView<TextView>(com.paints.R.id.tvName)
        val tvCount = holder.getView<TextView>(R.id.tvCount)

        mData = item
        if (item is KnowledgeChildBean) {
            val tagName = item.tagName
            val levelName = item.levelName
            // A level name containing a dot is shown before the tag name; otherwise only the
            // trimmed tag name appears.
            if (levelName.contains(".")) {
                tvName.text = "$levelName  ${tagName}"
            } else {
                tvName.text = tagName?.trim()
            }
            val dp25 = DensityUtil.dp2px(25f)
            dlDottedLine.setSpace(context.resources.getDimensionPixelSize(R.dimen.dp_9), dp25)
            dlDottedLine.setHalfType(item.halfType)

            // Connectors are rebuilt on each bind so none carry over from another row: one dotted
            // view per level, styled by halfTypes[i], so halfTypes needs at least level entries.
            llParent.removeAllViews()
            val maxLevel = item.level
            val types = item.halfTypes
            if (maxLevel > 0) {
                for (i in 0 until maxLevel) {
                    val space = inflate(llParent, context, R.layout.view_dotted, false)
                            .findViewById<View>(R.id.dlDottedLine) as DottedLine

                    space.setHalfType(types[i])
                    val dp24 = context.resources.getDimensionPixelSize(R.dimen.dp_24)
                    space.layoutParams = LinearLayout.LayoutParams(dp24, LinearLayout.LayoutParams.MATCH_PARENT).apply {
                        rightMargin = context.resources.getDimensionPixelSize(R.dimen.dp_4)
                    }
                    llParent.addView(space)
                }
            }
        } else {
            tvName.text = item.tagName
        }

        if (showQuestionCount && !item.notShowQuestionCount) {
            var questionCount = item.questionCount
            // Negative counts display as 0, so after this clamp the visibility check always shows
            // the view.
            if (questionCount < 0) {
                questionCount = 0
            }
            tvCount.show(questionCount >= 0)
            tvCount.text = "$questionCount"
        } else {
            gone(tvCount)
        }

        val isLast = item.child.isNullOrEmpty()
        // Leaves get a ripple and the highlight colour when they are the selected leaf; inner
        // nodes keep default colours, and their arrow shows whether they are on the path.
        if (isLast) {
            //没有子节点
            ivArrow.isSelected = true
            holder.itemView.setBackgroundResource(R.drawable.back_ripple)
            if (!mSelectCatalogId.isNullOrEmpty() && TextUtils.equals(mSelectCatalogId, item.tagCode)) {
                //改变选中的颜色
                val color = ContextCompat.getColor(context, R.color.color_3684F7)
                tvName.setTextColor(color)
                tvCount.setTextColor(color)
            } else {
                tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
                tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))
            }
        } else {
            //有子节点
            holder.itemView.setBackgroundResource(R.color.white)
            tvName.setTextColor(ContextCompat.getColor(context, R.color.color_80_black))
            tvCount.setTextColor(ContextCompat.getColor(context, R.color.color_66000000))

            ivArrow.isSelected = mSelectIds.contains(item.tagCode)
        }

        // The arrow toggles expansion even for nodes with questions, because it passes isArrow as
        // true.
        ivArrow.setOnClickListener { onClickKnowledgeItem(item, true) }
    }

    init {
        // Read once when the adapter is built.
        hasOffline = MmkvUtils.isOfflineQuestion()
    }
}
