/*
 * A vertical LinearLayout that inflates one child per QTQuestion, binds the question and any
 * student answer images to it, and heads every child after the first with a numbered title and an
 * optional explanation button. It tracks loading: allCount holds the number of expected load
 * callbacks, atomicInteger counts the ones that have arrived, and OnQtItemLoadOverListener fires
 * once the count reaches allCount. The building flag stops checkFinish from firing while setData
 * is still adding children, and setData checks once more when it ends. setOfflineAnswers must be
 * called before setData, because answer images are looked up while each child is built. Listening
 * audio goes through the shared PlayListenerManager and is stopped on detach and before an
 * explanation opens.
 */
package com.xh.gqstu.questiondetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.common.databaseapi.table.bean.StuAnswerBean;
import com.xh.common.manager.PlayListenerManager;
import com.xh.common.utils.CommonUtils;
import com.xh.common.widget.AccessoryPlayer;
import com.xh.gqstu.R;
import com.xh.gqstu.questiondetail.adapter.AnswerImageAdapter;
import com.xh.questiontype.QTQuestionView;
import com.xh.questiontype.bean.QTQuestion;
import com.yzyquestion.CollectVersionUtils;
import com.yzyquestion.scene.SceneFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ErrorQuestionView extends LinearLayout {


	private long teacherId;
	public void setTeacherId(long teacherId) {
		this.teacherId = teacherId;
	}

	private float playSpeed;
	public void setPlaySpeed(float playSpeed) {
		this.playSpeed = playSpeed;
	}

	public void setLoadOverListener(OnQtItemLoadOverListener loadOverListener) {
		this.loadOverListener = loadOverListener;
	}

	private SceneFactory sceneFactory;

	public ErrorQuestionView(Context context) {
		super(context);
		init();
	}

	public ErrorQuestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ErrorQuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}


	private void init() {
		setOrientation(VERTICAL);
	}

	/**
	 * The first call fixes the factory. Later calls return the same instance whatever sceneType
	 * they pass.
	 */
	protected SceneFactory getSceneFactory(Integer sceneType){
		if(sceneFactory == null){
			synchronized (SceneFactory.class){
				sceneFactory = new SceneFactory(sceneType);
			}
		}
		return sceneFactory;
	}

	private OnQtItemLoadOverListener loadOverListener;
	private AtomicInteger atomicInteger = new AtomicInteger(0);
	private boolean building = false;

	/**
	 * A null or empty list does nothing and leaves the current children in place.
	 */
	public void setData(List<QTQuestion> questionList, Map<String, String> questionsMap, Integer sceneType, int topicId, boolean checked){
		if(!CommonUtils.INSTANCE.isListEmpty(questionList)){
			if (sceneFactory == null) {
				sceneFactory = getSceneFactory(sceneType);
			}
			// The counter and the building flag are reset before the children are removed and
			// rebuilt, so callbacks from an earlier build cannot finish this one early.
			atomicInteger.set(0);
			building = true;
			removeAllViews();
			// allCount starts at one stem-load callback per question, and getChildView adds one
			// for each child that shows answer images. With 3 questions and answer images on one
			// of them, allCount is 4, and the listener fires after 3 stem loads and 1 adapter
			// finish.
			allCount = questionList.size();
			for (int i = 0; i< questionList.size(); i++){
				QTQuestion qtQuestion = questionList.get(i);
				View childView = getChildView(qtQuestion, sceneType, checked);
				if(childView == null){
					continue;
				}
				// addView needs a view that has no parent, so the child is detached from any
				// parent it already has.
				if(childView.getParent() != null){
					ViewGroup parent = (ViewGroup) (childView.getParent());
					parent.removeView(childView);
				}
				QTQuestionView qtQuestionView = childView.findViewById(R.id.errorQTView);
				if(qtQuestionView != null){
					setQuestionViewListener(qtQuestionView);
				}
				addView(childView);
			}

			// A second pass over the added children uses the child index i as the sub-number.
			// Index 0 hides its header. Later children show a header titled topicId-i, for example
			// "5-2.Name" when topicId is 5, i is 2 and the map gives "Name".
			for (int i  = 0;  i< getChildCount(); i++){
				View childAt = getChildAt(i);
				if(childAt == null){
					continue;
				}
				LinearLayout layout = childAt.findViewById(R.id.commonLayout);

				QTQuestionView qtQuestionView = childAt.findViewById(R.id.errorQTView);
				if(qtQuestionView != null){
					if(i>0){
						layout.setVisibility(VISIBLE);
						// The type name is looked up in questionsMap by the question's id. Any
						// exception from the nested getters is caught and logged, so that child's
						// header keeps its layout default text.
						if(questionsMap!=null){
							QTQuestion questionEntity = qtQuestionView.getQuestion();
							if(questionEntity!=null){
								try {
									String questionId = questionEntity.getQTQuestionEntity().getQuestionContent().getQuestionId();
									String explainContent = questionEntity.getQTQuestionEntity().getQuestionContent().getExplainContent();
									setCommonTopic(layout, i, questionsMap.get(questionId), topicId, explainContent, checked);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						layout.setVisibility(GONE);
					}
					// The rewrite button inside each question view is hidden.
					AppCompatButton rewriteBtn = qtQuestionView.findViewById(R.id.qt_item_rewrite_btn);

					if(rewriteBtn!=null){
						rewriteBtn.setVisibility(GONE);
					}

				}
			}
			// building is cleared before the final check. Callbacks that came in during the build
			// were counted but could not fire the listener, so this check fires it when every load
			// finished synchronously.
			building = false;
			if(atomicInteger.get() >= allCount && loadOverListener!=null){
				loadOverListener.onLoadOver();
			}
		}
	}

	/**
	 * getStuAnswerUrls reads this list during setData, so it has to be set first to have any
	 * effect.
	 */
	public void setOfflineAnswers(List<StuAnswerBean> answerBeans) {
		this.stuAnswerBeans = answerBeans;
	}

	/**
	 * 普通题前layout
	 */
	private void setCommonTopic(LinearLayout commonLayout, int num, String questionTypeName,  int topicId, String explainContent, boolean isChecked) {
		// A null layout returns at once and nothing is bound.
		if (commonLayout == null) {
			return;
		}
		TextView tvQuestionNum = commonLayout.findViewById(R.id.tv_question_num);

		// The title is topicId-num followed by a period, with the type name appended only when one
		// is given.
		if (!TextUtils.isEmpty(questionTypeName)) {
			tvQuestionNum.setText(String.format(Locale.getDefault(), "%d-%d.%s", topicId, num, questionTypeName));
		} else {
			tvQuestionNum.setText(String.format(Locale.getDefault(), "%d-%d.", topicId, num));
		}

		//解析
		TextView qt_item_answer_tv = commonLayout.findViewById(R.id.qt_item_answer_tv);
		// The explanation button shows only when answers are being shown and the explanation text
		// is non-empty.
		boolean analysisIsHide = TextUtils.isEmpty(explainContent) || !isChecked;

		qt_item_answer_tv.setVisibility(!analysisIsHide ? View.VISIBLE : View.GONE);

		if (!analysisIsHide) {
			// A click stops any playing audio and then opens the explanation dialog. The cast
			// means this view must be hosted in a FragmentActivity.
			qt_item_answer_tv.setOnClickListener(v -> {
				closeListeningPlayer();
				CommonUtils.INSTANCE.showExplainDialog((FragmentActivity) getContext(),explainContent);
			});
		}
	}

	private void setQuestionViewListener(QTQuestionView qtContent) {
		if(qtContent == null){
			return;
		}
		// play and pause both forward to the same call, which hands the question's listening URL
		// to the shared player manager.
		qtContent.setQTListeningClickListener(new QTQuestionView.IQTListeningClickListener() {
			@Override
			public void play() {
				onShowListeningPlayer(qtContent);
			}
			@Override
			public void pause() {
				onShowListeningPlayer(qtContent);
			}
		});
	}


	private void onShowListeningPlayer( QTQuestionView qtQuestionView) {
		QTQuestion question = qtQuestionView.getQuestion();
		String fileListeningUrl = question.getQTQuestionEntity().getQuestionContent().getFileListeningUrl();
		PlayListenerManager.Companion.getInstance().play(getContext(), fileListeningUrl);
	}



	private AccessoryPlayer mPlayer = null;
	/**
	 * Stops the shared PlayListenerManager. The player instance is shared, so this affects audio
	 * started by any question view.
	 */
	public void closeListeningPlayer() {
		PlayListenerManager.Companion.getInstance().onStop();
	}

	public interface OnQtItemLoadOverListener {
		void onLoadOver();
	}

	/**
	 * The number of load callbacks setData waits for, compared against atomicInteger in
	 * checkFinish.
	 */
	private int allCount = 0;
	private List<StuAnswerBean> stuAnswerBeans = null;

	private View getChildView(QTQuestion qtQuestionEntity, Integer sceneType, boolean isShowAnswer) {
		// Inflated with no root, so the layout params come from the layout alone and the view has
		// no parent yet.
		View childView = inflate(getContext(), R.layout.item_errorquestion_child, null);
		if(childView == null){
			return null;
		}
		QTQuestionView questionView = childView.findViewById(R.id.errorQTView);
		// A layout without errorQTView returns null, and setData skips that question.
		if(questionView == null){
			return null;
		}

		// The stem listener is registered before setQuestion, so stem loads that finish during
		// setQuestion are still counted.
		questionView.setOnStemViewLoadFinishedListener(view -> {
			checkFinish();
		});

		if(qtQuestionEntity != null){
			try {
				qtQuestionEntity.setShowAnswer(isShowAnswer);
				// The scene-aware setQuestion is used only when sceneType is non-null and
				// supported, and it uses the sceneFactory field set by setData.
				if(sceneType!=null && CollectVersionUtils.INSTANCE.supportNewQT(sceneType)){
					questionView.setQuestion(qtQuestionEntity, sceneFactory);
				}else {
					questionView.setQuestion(qtQuestionEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		RecyclerView answerRcv = childView.findViewById(R.id.rc_answer_image);


		if(answerRcv!=null){
			// Answer images are bound only when answers are shown and the question id maps to at
			// least one stored URL. Otherwise the list is hidden.
			if(isShowAnswer){
				String questionId = null;
				if(qtQuestionEntity.getQTQuestionEntity().getQuestionContent()!=null){
					questionId = qtQuestionEntity.getQTQuestionEntity().getQuestionContent().getQuestionId();
				}
				List<String> stuAnswerPath = getStuAnswerUrls(questionId);
				if(stuAnswerPath !=null && stuAnswerPath.size() >0){
					// Each image list adds one expected callback, which the adapter's onFinish
					// reports through checkFinish.
					allCount++;
					answerRcv.setVisibility(VISIBLE);
					LinearLayoutManager manager = new LinearLayoutManager(getContext());
					manager.setOrientation(RecyclerView.VERTICAL);
					answerRcv.setLayoutManager(manager);
					AnswerImageAdapter imageAdapter = new AnswerImageAdapter();
					imageAdapter.setList(stuAnswerPath);
					answerRcv.setAdapter(imageAdapter);
					answerRcv.setNestedScrollingEnabled(false);
					answerRcv.setFocusable(false);
					imageAdapter.setIAnswerLoadFinishCallback(new AnswerImageAdapter.IAnswerLoadFinishCallback() {
						@Override
						public void onFinish() {
							checkFinish();
						}
					});
				} else {
					answerRcv.setVisibility(GONE);
				}

			} else {
				answerRcv.setVisibility(GONE);
			}
		}
		return childView;
	}

	/**
	 * Each load callback adds one. The listener fires only outside a build, and it fires on every
	 * later callback while the count stays at or above allCount.
	 */
	private void checkFinish(){
		atomicInteger.addAndGet(1);
		if(!building && atomicInteger.get() >= allCount){
			if(loadOverListener!=null){
				loadOverListener.onLoadOver();
			}
		}
	}


	/**
	 * 获取学生答案
	 */
	private List<String> getStuAnswerUrls(String questionId) {
		// An empty id returns null. Otherwise the URL lists of every matching answer entry are
		// joined in list order, so duplicate entries add duplicate URLs, and no match gives an
		// empty list.
		if(TextUtils.isEmpty(questionId)) return null;
		List<String> fileList = new ArrayList<>();
		if (stuAnswerBeans!=null && stuAnswerBeans.size()>0) {
			for (StuAnswerBean stuAnswer : stuAnswerBeans) {
				if (TextUtils.equals(stuAnswer.getQuestionId(), questionId) && stuAnswer.getAnswerUrlList() != null && stuAnswer.getAnswerUrlList().size() > 0) {
					fileList.addAll(stuAnswer.getAnswerUrlList());
				}
			}
		}
		return fileList;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Audio started from this view's questions is stopped when the view leaves the window.
		closeListeningPlayer();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the first pointer is a stylus the event is intercepted, so the children never
		// receive it and this view's own onTouchEvent handles it.
		if(ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS){
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	}
