/*
 * Runs a two-step feedback exchange in a chat-style list. The user first sends a message, then an
 * email address, and only the second send posts both to a/feedback. isEmail records which step is
 * active. Click appends the user's text and the next prompt to sLists, inputChange enables the
 * send button only for input that is valid in the current step, and SuggestionTask appends the
 * server's reply.
 */
package com.dorlelin.model.ui;

import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.dorlelin.mlove.ui.adpter.WArrayAdapter;
import com.dorlelin.model.R;
import com.dorlelin.model.model.SuggestionModel;
import com.dorlelin.model.network.AsyncHandle;
import com.dorlelin.model.network.WebSyncApi;
import com.dorlelin.model.ui.adpter.itemview.SuggestionHolder;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.ToastUtil;
import com.dorlelin.model.widget.EditTextPreIme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈Activity
 */

@EActivity(R.layout.activity_feedback)
public class FeedbackActivity extends HeaderActivity {

    private WArrayAdapter<SuggestionModel, SuggestionHolder> mAdapter;
    /**
     * Backs mAdapter and only grows; each entry is either a prompt or a user line, told apart by
     * fromUser.
     */
    private List<SuggestionModel> sLists = new ArrayList<SuggestionModel>();

    @ViewById(R.id.feedlist)
    ListView suggestion;
    @ViewById(R.id.et_reply_message)
    EditTextPreIme message;
    @ViewById(R.id.btn_send)
    Button send;

    private String content;
    private SuggestionModel model;

    private Map<String, Object> parameters;
    private boolean isEmail = false;

    @AfterViews
    void inintActivity() {
        mActionBar.setTitle(R.string.suggestion).setLeftImage(R.drawable.ic_arrow_left);

        parameters = new HashMap<String, Object>();

        // Seeds the list with the opening prompt before the adapter is attached.
        model = makeItem(false, "亲爱的用户，您好，欢迎来的意见反馈中心，您对我们的客户端有任何优化建议，请在下方留言(10-40字)。");

        sLists.add(model);

        mAdapter = new WArrayAdapter<SuggestionModel, SuggestionHolder>(this, sLists, new SuggestionHolder());
        suggestion.setAdapter(mAdapter);


    }


    @Click({R.id.commonui_actionbar_left_container, R.id.btn_send})
    void Click(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                content = message.getText().toString().trim();
                // The button can be enabled by untrimmed text, so ten spaces pass the length check
                // in inputChange but trim to empty and end here.
                if (Common.empty(content)) {
                    ToastUtil.showShort("你还未输入任何东西!");
                } else {
                    // Step one keeps the text as msg and switches the keyboard to email input.
                    // Step two adds email and sends, so the request always carries both keys.
                    if (!isEmail) {
                        model = makeItem(true, content);
                        parameters.put("msg", content);
                        sLists.add(model);
                        sLists.add(makeItem(false, "请输入你的邮箱，方便我们联系您！"));
                        message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        isEmail = true;
                    } else {
                        model = makeItem(true, content);
                        sLists.add(model);
                        parameters.put("email", content);
                        toSuggestWork("a/feedback", parameters);
                        message.setText("");
                    }
                    mAdapter.notifyDataSetChanged();
                    // Clearing the box fires inputChange, which in step one disables the button
                    // because a length of 0 is below 10.
                    message.setText("");
                    // Scrolls to the newest row, whose index is the count minus one.
                    suggestion.smoothScrollToPosition(suggestion.getCount() - 1);

                }
                break;
            case R.id.commonui_actionbar_left_container:
                // The keyboard is hidden before the activity is left.
                hideKeyBoard();
                onBackPressed();
                break;

        }


    }

    /**
     * isFromUser marks the user's own lines; false marks app prompts and replies.
     */
    private SuggestionModel makeItem(boolean isFromUser, String Content) {
        SuggestionModel model = new SuggestionModel();
        model.fromUser = isFromUser;
        model.suggestion = Content;

        return model;

    }

    public void toSuggestWork(String urlStr, Map<String, Object> parameters) {
        SuggestionTask requst = new SuggestionTask(urlStr);
        requst.init(this, parameters, true);
        requst.execute();
    }

    public class SuggestionTask extends AsyncHandle {

        public SuggestionTask(String urlStr) {
            this.urlStr = urlStr;
        }

        private String urlStr;

        @Override
        protected String runTask(Map<String, Object> parameters) {
            return WebSyncApi.submitrequest(urlStr, parameters);
        }

        @Override
        protected void handleData(JSONObject json, Map<String, Object> parameters) throws JSONException {
            if (1 == code) {
                model = makeItem(false, "我们已经收到您的反馈,非常感谢!");
                sLists.add(model);
                mAdapter.notifyDataSetChanged();
                message.setText("");
                // Resetting isEmail returns to step one, so the next send starts a new message.
                // The msg and email keys in parameters are overwritten on the next round.
                isEmail = false;
            } else {
                // On failure isEmail stays true, so the user can send an email again with the same
                // msg. The server's msg text is shown when present.
                model = makeItem(false, json.has("msg") ? json.get("msg").toString() : "未知错误");
                sLists.add(model);
                mAdapter.notifyDataSetChanged();
            }
            suggestion.smoothScrollToPosition(suggestion.getCount() - 1);
        }
    }

    @AfterTextChange(R.id.et_reply_message)
    void inputChange() {
        String content = message.getText().toString();
        int lenght = message.getText().toString().length();
        if (!isEmail) {
            // Step one accepts 10 to 40 characters inclusive: 9 disables the button, 10 and 40
            // enable it, and 41 disables it.
            if (lenght <= 40 && lenght >= 10) {
                send.setEnabled(true);
            } else {
                send.setEnabled(false);
            }
        } else {
            // Step two needs at most 40 characters and a string that Common.isEmail accepts.
            if (lenght <= 40 && Common.isEmail(content)) {
                send.setEnabled(true);
            } else {
                send.setEnabled(false);
            }
        }
    }


}
