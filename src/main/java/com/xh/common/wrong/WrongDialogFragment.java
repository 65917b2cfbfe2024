/*
 * Shows a dialog where the user reports an error in a question, either as a plain question report
 * or, when a tag code is passed, as a word report. It fills a multi-select tag view with error
 * reason types from the local dictionary, or with a single "其他" entry when the dictionary has
 * none, and also collects a text description. Each change in the tag selection rebuilds choiceIds
 * from the adapter. On confirm, those ids are joined with commas into the shared request, which is
 * sent through the common API. The dialog closes whether the call succeeds or fails, and the
 * listeners depend on the views and request prepared in initView.
 */
package com.xh.common.wrong;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.xh.android.base.BaseDialogFragment;
import com.xh.android.bean.RequestFailBean;
import com.xh.android.utils.ToastUtils;
import com.xh.android.utils.Utils;
import com.xh.common.R;
import com.xh.common.databaseapi.helper.DictionaryHelper;
import com.xh.common.databaseapi.table.DictionaryBean;
import com.xh.common.networkapi.NetworkApiFactoryImpl;
import com.xh.common.networkapi.listener.AbstractOnApiListener;
import com.xh.common.networkapi.request.ReportErrorRequest;
import com.xh.common.widget.FlowTagView;
import com.xh.xhcore.common.util.XHKeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc :  报错Dialog
 */
public class WrongDialogFragment extends BaseDialogFragment {
    /**
     * Dictionary param type used to load the error reason entries; it is also set on the fallback
     * entry.
     */
    public static final String WRONG_SYSTEM_TYPE = "wrongSystemType";
    public static final String QUESTION_ID = "QUESTION_ID";
    /**
     * Only the presence of this key is checked, not its value, so it switches the request to
     * TYPE_QUESTION_SPELL even when the stored value is null.
     */
    public static final String TAG_CODE = "TAG_CODE";

    // 题目报错
    public static final int TYPE_QUESTION = 1;
    // 单词报错
    public static final int TYPE_QUESTION_SPELL = 4;
    public static final int TYPE_QUESTION_CHINESE = 7;

    FlowTagView flowTagView;
    EditText editContent;
    TextView confirmText;
    TextView cancelText;

    String questionId;
    String tagCode;

    /**
     * Dictionary ids of the selected tags, as strings. The list is rebuilt on each selection
     * change, and confirm refuses to send while it is empty.
     */
    List<String> choiceIds = new ArrayList<>();

    /**
     * One request shared by the whole dialog: initView sets its type, question id and tag code,
     * and each confirm adds the description and reason ids before sending the same instance.
     */
    ReportErrorRequest request = new ReportErrorRequest();

    public WrongDialogFragment() {
        // Paired i and o calls with the same number mark method entry and exit, so every return
        // path calls o before leaving.
        AppMethodBeat.i(17786);
        AppMethodBeat.o(17786);
    }

    /**
     * Without TAG_CODE in the arguments, the request keeps TYPE_QUESTION.
     */
    public static WrongDialogFragment newInstance(String questionId) {
        AppMethodBeat.i(17789);
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_ID, questionId);
        WrongDialogFragment fragment = new WrongDialogFragment();
        fragment.setArguments(bundle);
        AppMethodBeat.o(17789);
        return fragment;
    }

    /**
     * Puts both keys, so initView takes the word-report branch whatever tagCode holds.
     */
    public static WrongDialogFragment newInstance(String questionId, String tagCode) {
        AppMethodBeat.i(17791);
        Bundle bundle = new Bundle();
        bundle.putString(QUESTION_ID, questionId);
        bundle.putString(TAG_CODE, tagCode);
        WrongDialogFragment fragment = new WrongDialogFragment();
        fragment.setArguments(bundle);
        AppMethodBeat.o(17791);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dialog_wrong;
    }

    @Override
    public void initView() {
        AppMethodBeat.i(17810);
        super.initView();
        // Requires the arguments bundle set by one of the newInstance factories, otherwise
        // getArguments() is null here.
        questionId = getArguments().getString(QUESTION_ID);
        // 先假设是题目报错
        request.setType(TYPE_QUESTION);
        request.setQuestionId(questionId);

        // The type is set first to the question default and overwritten only when this key exists,
        // so exactly one type is in effect.
        if (getArguments().containsKey(TAG_CODE)) {
            tagCode = getArguments().getString(TAG_CODE);
            // 不为空那就是单词报错
            request.setType(TYPE_QUESTION_SPELL);
            request.setTagCode(tagCode);
        }
        flowTagView = (FlowTagView) rootView.findViewById(R.id.flow_tag_view);
        flowTagView.setmTagCheckMode(2);
        editContent = (EditText) rootView.findViewById(R.id.editContent);
        confirmText = (TextView) rootView.findViewById(R.id.confirmText);
        cancelText = (TextView) rootView.findViewById(R.id.cancelText);

        final WrongAdapter adapter = new WrongAdapter(context);

        //字典中没有报错类型数据时，添加一个默认的“其他”选项
        List<DictionaryBean> list = DictionaryHelper.getDictionaryListByParamType(WrongDialogFragment.WRONG_SYSTEM_TYPE);
        // Covers both a null and an empty dictionary result, so the tag view always has at least
        // one entry to choose.
        if (Utils.isListEmpty(list)) {
            list = new ArrayList<>();
            // „其他”这里id只是作为唯一标识用，随便设定
            DictionaryBean bean = new DictionaryBean();
            // Id 0 serves only to identify the entry; choosing it sends "0" as the reason type.
            bean.setId(0);
            bean.setParamType(WRONG_SYSTEM_TYPE);
            bean.setName("其他");
            list.add(bean);
        }
        adapter.setList(list);
        flowTagView.setUseMaxCount(true);
        flowTagView.setMaxCount(3);
        flowTagView.setAdapter(adapter);
        // Refreshes the tags after the adapter is attached so the list just set is drawn.
        adapter.notifyDataSetChanged();
        AppMethodBeat.o(17810);
    }

    @Override
    public void initListener() {
        AppMethodBeat.i(17815);
        super.initListener();

        // selectedList holds adapter positions, and each is mapped back to its DictionaryBean. For
        // example, positions [0, 2] whose beans have ids 5 and 9 give choiceIds ["5", "9"].
        flowTagView.setOnTagSelectListener((parent, selectedList) -> {
            AppMethodBeat.i(17835);
            // Cleared first so the list mirrors the current selection instead of piling up across
            // changes.
            choiceIds.clear();
            if (selectedList.size() > 0) {
                for (int i = 0; i < selectedList.size(); i++) {
                    int index = (Integer) selectedList.get(i);
                    DictionaryBean bean = ((WrongAdapter) flowTagView.getAdapter()).getItem(index);
                    choiceIds.add(bean.getId() + "");
                }
            }
            AppMethodBeat.o(17835);
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppMethodBeat.i(17832);
                // With no reason chosen, shows a toast and returns without touching the request.
                if (choiceIds.size() <= 0) {
                    ToastUtils.showToast("请选择错误类型");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    AppMethodBeat.o(17832);
                    return;
                }
                // The description may be an empty string after trimming. The reasons go out as one
                // comma-joined string, for example "5,9".
                request.setErrorDescription(editContent.getText().toString().trim());
                request.setErrorReasonType(list2String(choiceIds));
                requestWrong();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                AppMethodBeat.o(17832);
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(17831);
                // Closes the soft keyboard before dismissing so it does not stay open over the
                // host screen.
                XHKeyBoardUtil.closeKeybord(editContent, context);
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(17831);
            }
        });

        editContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(17830);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(17830);
            }
        });

        // A view keeps only one click listener, so this one replaces the listener set above; it
        // also closes the keyboard before dismissing.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMethodBeat.i(17829);
                XHKeyBoardUtil.closeKeybord(editContent, context);
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                AppMethodBeat.o(17829);
            }
        });

        // Confirm is enabled only while the trimmed text is non-empty, so input of only spaces
        // leaves it disabled.
        editContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                AppMethodBeat.i(21606);
                String content = s.toString().trim();
                confirmText.setEnabled(!TextUtils.isEmpty(content));
                AppMethodBeat.o(21606);
            }
        });
        AppMethodBeat.o(17815);
    }

    /**
     * 网络请求
     */
    private void requestWrong() {
        AppMethodBeat.i(17818);
        // The loader is closed in both callbacks, so it never stays on screen after the reply.
        showLoader();
        NetworkApiFactoryImpl.getInstance().getCommonApi().reportError(request, new AbstractOnApiListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                AppMethodBeat.i(22788);
                closeLoader();
                XHKeyBoardUtil.closeKeybord(editContent, context);
                ToastUtils.showToast("报错成功");
                dismissDialog();
                AppMethodBeat.o(22788);
            }

            @Override
            public void onError(RequestFailBean requestFailBean) {
                AppMethodBeat.i(22791);
                closeLoader();
                // On failure the dialog is also dismissed, and the failure details are passed to
                // the shared HTTP error handler with the hosting activity.
                dismissDialog();
                Utils.httpFailed(getActivity(), requestFailBean);
                AppMethodBeat.o(22791);
            }
        });
        AppMethodBeat.o(17818);
    }

    /**
     * List转String 是以 , 分隔
     */
    public static String list2String(List<String> list) {
        AppMethodBeat.i(17827);
        // A null or empty list gives an empty string instead of failing.
        if (Utils.isListEmpty(list)) {
            AppMethodBeat.o(17827);
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); i++) {
            // A comma goes before every element except the first, so ["a"] gives "a" and ["a",
            // "b", "c"] gives "a,b,c".
            if (i != 0) builder.append(",");

            builder.append(list.get(i));
        }
        String result = builder.toString();
        AppMethodBeat.o(17827);
        return result;
    }
}
