/*
 * Edits a text passed in by the caller and returns it as a result. The launching intent supplies
 * "title" for the header and "content" for the editor. The confirm button returns the trimmed text
 * under "content" with RESULT_OK and closes the screen, while the back control goes through
 * onBackPressed without setting a result here.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorlelin.model.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_write_content)
public class WriteContentActivity extends HeaderActivity {

    @ViewById(R.id.et_content)
    EditText mContent;

    private final String mPageName = "WriteContentActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @AfterViews
    void initActivity() {
        // Requires the launching intent to carry extras; both keys are read from the same bundle.
        String title = getIntent().getExtras().getString("title");
        String content = getIntent().getExtras().getString("content");
        mActionBar
                .setLeftImage(R.drawable.ic_arrow_left)
                .setTitle(title);

        mContent.setText(content);
        Editable etext = mContent.getText();
        // Puts the cursor at the end of the loaded text so typing continues after it.
        Selection.setSelection(etext, etext.length());
    }


    @Click({R.id.btn_sure, R.id.commonui_actionbar_left_container})
    void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                Intent i = new Intent();
                Bundle b = new Bundle();
                // Leading and trailing whitespace is removed, e.g. "  hi " comes back as "hi".
                b.putString("content", mContent.getText().toString().trim());
                i.putExtras(b);
                setResult(Activity.RESULT_OK, i);
                // The keyboard is hidden before the activity finishes.
                hideKeyBoard();
                finish();
                break;
            case R.id.commonui_actionbar_left_container:
                onBackPressed();
                break;
        }
    }

}
