/*
 * The constructor inflates one layout and wires the listening button. setQuestion then rebuilds
 * all content from the question on every call, clearing earlier reply rows and the playing state.
 * Listener fields are read when an event fires, so listeners may be set before or after
 * setQuestion. The exception is stem image taps, which also depend on updateStemMovement; it runs
 * both after the stem is set and when the image listener changes. The listening button keeps only
 * a play/pause flag and its label; playback belongs to the listening listener.
 */
package com.xh.questiontype;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.gqstu.R;
import com.xh.questiontype.bean.QTQuestion;
import com.xh.questiontype.bean.QTQuestionContent;
import com.xh.questiontype.bean.QTQuestionEntity;
import com.xh.questiontype.bean.QTResultEntity;
import com.xh.questiontype.utils.JsoupBuilderUtils;
import com.yzyquestion.scene.SceneFactory;

/**
 * Shows one QTQuestion top to bottom: the stem (HTML with images), a listening button when the
 * question has audio, the student's text replies with their right/wrong marks (not in the
 * question-bank scene), and the standard answer when the question's showAnswer is set.
 * Explanations and answer images are shown by the screens themselves.
 */
public class QTQuestionView extends LinearLayout {

    /**
     * Used for the stem, the answer and the replies whenever the question's own text size is zero
     * or less.
     */
    private static final int DEFAULT_TEXT_SIZE_SP = 18;

    public interface IQTListeningClickListener {
        void play();

        void pause();
    }

    public interface StemImgListener {
        void onStemImgClick(String url);
    }

    public interface QtOnClickListener {
        void onClick(View view, QTQuestion question);
    }

    public interface OnStemViewLoadFinishedListener {
        void onStemViewLoadFinished(View stemView);
    }

    private final TextView stemTv;
    private final TextView listeningTv;
    private final LinearLayout replyLayout;
    private final View answerLayout;
    private final TextView answerTv;

    private QTQuestion question;
    /**
     * Whether the listening button shows the playing state; each setQuestion resets it to false
     * without calling the listening listener.
     */
    private boolean listeningPlaying;
    private StemImgListener stemImgListener;
    private IQTListeningClickListener listeningClickListener;
    private QtOnClickListener qtOnClickListener;
    private OnStemViewLoadFinishedListener stemLoadFinishedListener;

    public QTQuestionView(Context context) {
        this(context, null);
    }

    public QTQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qt_view_question, this, true);
        stemTv = findViewById(R.id.qt_stem_tv);
        listeningTv = findViewById(R.id.qt_listening_tv);
        replyLayout = findViewById(R.id.qt_reply_layout);
        answerLayout = findViewById(R.id.qt_answer_layout);
        answerTv = findViewById(R.id.qt_answer_tv);
        listeningTv.setOnClickListener(v -> {
            // The flag and the label change even when no listener is set. With a listener, play
            // follows a toggle to playing and pause follows a toggle back.
            listeningPlaying = !listeningPlaying;
            listeningTv.setText(listeningPlaying ? R.string.qt_listening_pause : R.string.qt_listening_play);
            if (listeningClickListener == null) return;
            if (listeningPlaying) {
                listeningClickListener.play();
            } else {
                listeningClickListener.pause();
            }
        });
    }

    public QTQuestion getQuestion() {
        return question;
    }

    /** Shows [question] in its own scene; null clears the view. */
    public void setQuestion(QTQuestion question) {
        setQuestion(question, null);
    }

    /** Shows [question] in the scene [sceneFactory] picks for it (its own scene when null). */
    public void setQuestion(QTQuestion question, SceneFactory sceneFactory) {
        this.question = question;
        listeningPlaying = false;
        listeningTv.setText(R.string.qt_listening_play);
        // Clearing comes before the null check, so a null question also drops old reply rows.
        replyLayout.removeAllViews();
        QTQuestionEntity entity = question == null ? null : question.getQTQuestionEntity();
        QTQuestionContent content = entity == null ? null : entity.getQuestionContent();
        if (question == null) {
            stemTv.setText(null);
            listeningTv.setVisibility(GONE);
            replyLayout.setVisibility(GONE);
            answerLayout.setVisibility(GONE);
            return;
        }
        // A factory may show the same question in another scene; only the question-bank scene
        // hides replies below.
        int sceneType = sceneFactory == null ? question.getSceneType() : sceneFactory.sceneTypeOf(question);
        int textSize = question.getTextSize() > 0 ? question.getTextSize() : DEFAULT_TEXT_SIZE_SP;
        stemTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        answerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // The callbacks read the listener fields when they fire, so later changes to those fields
        // still apply to this stem.
        JsoupBuilderUtils.setHtml(stemTv, content == null ? null : content.getStemContent(), question.getImgScale(),
                url -> {
                    if (stemImgListener != null) stemImgListener.onStemImgClick(url);
                },
                () -> {
                    if (stemLoadFinishedListener != null) stemLoadFinishedListener.onStemViewLoadFinished(stemTv);
                });
        // Must follow setHtml, because it checks the new stem text for image spans.
        updateStemMovement();

        boolean hasListening = content != null && !TextUtils.isEmpty(content.getFileListeningUrl());
        listeningTv.setVisibility(hasListening ? VISIBLE : GONE);

        // Replies are skipped in the question-bank scene and when the question has no entity. The
        // reply layout shows only if at least one row was added.
        if (sceneType != QTQuestion.SCENE_QUESTION_BANK && entity != null) {
            addReplies(entity.getResultDataSparse(), textSize);
        }
        replyLayout.setVisibility(replyLayout.getChildCount() > 0 ? VISIBLE : GONE);

        String answer = content == null ? null : content.getAnswerContent();
        // The answer needs both the question's flag and non-empty answer content; its HTML gets no
        // image or load callbacks.
        boolean showAnswer = question.isShowAnswer() && !TextUtils.isEmpty(answer);
        answerLayout.setVisibility(showAnswer ? VISIBLE : GONE);
        if (showAnswer) {
            JsoupBuilderUtils.setHtml(answerTv, answer, question.getImgScale(), null, null);
        }
    }

    /** One row per text reply; image URLs and handwriting files are shown by the screens' own answer views. */
    private void addReplies(SparseArray<QTResultEntity> results, int textSize) {
        // Rows follow the array's index order. Entries with no reply, or whose reply contains
        // "://" or starts with "/", are skipped.
        if (results == null) return;
        int count = results.size();
        for (int i = 0; i < count; i++) {
            QTResultEntity result = results.valueAt(i);
            String reply = result == null ? null : result.getStuReply();
            if (TextUtils.isEmpty(reply) || reply.contains("://") || reply.startsWith("/")) continue;
            View row = LayoutInflater.from(getContext()).inflate(R.layout.qt_item_reply, replyLayout, false);
            TextView replyTv = row.findViewById(R.id.qt_reply_tv);
            replyTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // With several results, each row is numbered by its index, skipped entries included:
            // three results whose second is skipped give rows with numbers 1 and 3. With a single
            // result no number is added.
            replyTv.setText(getContext().getString(R.string.qt_reply, count > 1 ? " " + (i + 1) : "", reply));
            // The right mark shows for proofread result 1 and the wrong mark for 2, both only when
            // showProofreadRed is set; other values show neither.
            boolean marked = result.getShowProofreadRed();
            row.findViewById(R.id.qt_proofread_right_iv)
                    .setVisibility(marked && result.getProofreadResult() == 1 ? VISIBLE : GONE);
            row.findViewById(R.id.qt_proofread_wrong_iv)
                    .setVisibility(marked && result.getProofreadResult() == 2 ? VISIBLE : GONE);
            replyLayout.addView(row);
        }
    }

    /** Stem images take taps only while someone listens, so that the stem does not swallow other clicks. */
    private void updateStemMovement() {
        CharSequence text = stemTv.getText();
        boolean hasImages = text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length > 0;
        stemTv.setMovementMethod(stemImgListener != null && hasImages ? LinkMovementMethod.getInstance() : null);
    }

    public void setStemImgListener(StemImgListener listener) {
        stemImgListener = listener;
        // Rechecks the movement method, because whether stem taps are handled depends on the
        // listener as well as on the text.
        updateStemMovement();
    }

    public void setQTListeningClickListener(IQTListeningClickListener listener) {
        listeningClickListener = listener;
    }

    /** [listener] gets taps on the question, with the question shown. */
    public void setQtOnClickListener(QtOnClickListener listener) {
        qtOnClickListener = listener;
        if (listener == null) {
            // Setting a non-null click listener makes the view clickable, so removing it also
            // clears clickable to stop the view taking taps.
            setOnClickListener(null);
            setClickable(false);
        } else {
            // The question is read at tap time, so the listener gets whichever question is shown
            // then.
            setOnClickListener(v -> qtOnClickListener.onClick(this, question));
        }
    }

    /** [listener] runs after each setQuestion once the stem's images have loaded (or failed). */
    public void setOnStemViewLoadFinishedListener(OnStemViewLoadFinishedListener listener) {
        stemLoadFinishedListener = listener;
    }
}
