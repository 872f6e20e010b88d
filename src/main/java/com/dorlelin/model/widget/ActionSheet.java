/*
 * A bottom-anchored dialog with several constructors; each inflates a different layout and wires
 * its buttons. They build a two-button picker that calls Common.selectPhotoOrPhotograph, a share
 * panel with delete or report/block actions depending on whose item it is, a plain share panel, a
 * panel with only a cancel button, a list of caller-supplied text rows, and a two-choice panel.
 * Each constructor applies the same full-screen theme, matches the window to the screen width,
 * wraps its height, slides in from the bottom and can be cancelled by a tap outside. In the share
 * panels every click dismisses the dialog first and then passes the clicked view to the caller,
 * who tells buttons apart by view id.
 */
package com.dorlelin.model.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.model.UserInfoDPB;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.utils.UserInfoManager;

/**
 * onClick reacts only to the cancel id, and onItemClick forwards to the stored item listener
 * before dismissing.
 */
public class ActionSheet extends Dialog implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private LinearLayout content;
    /**
     * Each constructor fills only the buttons its own layout has; the others stay null.
     */
    private Button mCancel, one, two, mPhoto, mPhotograph;
    protected Context mContext;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private BaseAdapter mAdapter;
    private LayoutInflater inflater;
    /**
     * Written by the second button of the picker when flag is true, so the caller can read the
     * generated path after the dialog closes; it stays empty otherwise.
     */
    public String morePath = "";

    /**
     * Delegates first so that mPhoto has already been found before its visibility is set.
     */
    public ActionSheet(Context context, boolean flag, boolean haveLocation) {
        this(context, flag);
        mPhoto.setVisibility(haveLocation ? View.VISIBLE : View.GONE);
    }

    public ActionSheet(Context context, boolean flag) {
        // The shared theme and window settings below are repeated in every constructor.
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_base);
        inflater = LayoutInflater.from(context);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mCancel = (Button) findViewById(R.id.btn_actioansheet_cancel);
        mPhoto = (Button) findViewById(R.id.btn_photo);
        mPhotograph = (Button) findViewById(R.id.btn_photograph);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActionSheet.this.dismiss();
            }
        });
        // Replaces the anonymous listener set just above; the cancel button still dismisses,
        // through this class's onClick.
        mCancel.setOnClickListener(this);
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This button passes true with an empty path; the other passes false with a path.
                Common.selectPhotoOrPhotograph(mContext, true, "");
                ActionSheet.this.dismiss();
            }
        });
        mPhotograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With flag true, a fresh path comes from Common.getOneImagePathName and is kept
                // in morePath; otherwise the fixed Common.avatarPath is used.
                if (flag) {
                    morePath = Common.getOneImagePathName();
                    Common.selectPhotoOrPhotograph(mContext, false, morePath);
                } else {
                    Common.selectPhotoOrPhotograph(mContext, false, Common.avatarPath);
                }
                ActionSheet.this.dismiss();
            }
        });
    }

    /**
     * Every button, cancel included, dismisses the dialog and then forwards the tapped view to
     * onclick, which may be null.
     */
    public ActionSheet(Context context, int uid, final View.OnClickListener onclick) {
        super(context,
                R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_share_by_user);

        Window window = getWindow();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, the same sizes the other constructors spell
        // out.
        window.setLayout(-1, -2);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.img_share_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.img_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.img_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.btn_actioansheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });

        // These are locals, so the fields one and two stay null in this constructor.
        Button one = (Button) findViewById(R.id.btn_one);
        Button two = (Button) findViewById(R.id.btn_two);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });

        // For the current user's own uid only the delete action shows; for anyone else, report and
        // block show.
        UserInfoDPB userInfoDPB = UserInfoManager.getUserInfoInstance();
        if (uid == userInfoDPB.getUid()) {
            one.setText("删除");
            two.setVisibility(View.GONE);
        } else {
            one.setText("举报");
            two.setText("拉黑");
            two.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same share wiring as the uid constructor but with another layout and no user-dependent
     * buttons.
     */
    public ActionSheet(Context context, View.OnClickListener onclick) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_modelshop_more);

        Window window = getWindow();
        window.setLayout(-1, -2);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.img_share_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.img_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.img_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
        findViewById(R.id.btn_actioansheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onclick != null)
                    onclick.onClick(v);
            }
        });
    }

    /**
     * Provides only a cancel button; the content container is looked up but gets no rows here.
     */
    public ActionSheet(Context context, String cancalStr) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        View parent = LayoutInflater.from(mContext).inflate(R.layout.dialog_more, null);
        setContentView(parent);

        content = (LinearLayout) parent.findViewById(R.id.ll_content);
        inflater = LayoutInflater.from(context);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mCancel = (Button) findViewById(R.id.btn_actioansheet_cancel);
        // A null label keeps the layout's default cancel text.
        if (cancalStr != null)
            mCancel.setText(cancalStr);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActionSheet.this.dismiss();
            }
        });

    }

    /**
     * listeners must have at least as many entries as title, because the loop indexes listeners by
     * each title position; extra listeners are ignored. Row taps go straight to the caller and do
     * not dismiss the dialog.
     */
    public ActionSheet(Context context, String cancalStr, String[] title,
                       View.OnClickListener... listeners) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        View parent = LayoutInflater.from(mContext).inflate(R.layout.dialog_more, null);
        setContentView(parent);

        content = (LinearLayout) findViewById(R.id.ll_content);
        for (int i = 0; i < title.length; i++) {
            View item = LayoutInflater.from(mContext).inflate(R.layout.dialog_normal_item, null);
            // Weight 1.0f gives every row an equal share of the container.
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            TextView text = (TextView) item.findViewById(R.id.item);
            text.setText(title[i]);
            text.setOnClickListener(listeners[i]);
            content.addView(item);
        }

        inflater = LayoutInflater.from(context);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mCancel = (Button) findViewById(R.id.btn_actioansheet_cancel);
        if (cancalStr != null)
            mCancel.setText(cancalStr);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActionSheet.this.dismiss();
            }
        });

    }

    /**
     * Labels come from the arguments; the two choice buttons get the caller's listeners directly,
     * so they do not dismiss the dialog unless those listeners do.
     */
    public ActionSheet(Context context, String firstText,
                       View.OnClickListener firstClick, String twoText, View.OnClickListener twoClick,
                       String cancalStr) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_choice_user_data);
        inflater = LayoutInflater.from(context);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.commonui_bottomanim);
        window.setGravity(Gravity.BOTTOM);

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mCancel = (Button) findViewById(R.id.btn_actioansheet_cancel);
        one = (Button) findViewById(R.id.btn_one);
        one.setText(firstText);
        two = (Button) findViewById(R.id.btn_two);
        two.setText(twoText);
        if (cancalStr != null)
            mCancel.setText(cancalStr);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActionSheet.this.dismiss();
            }
        });
        one.setOnClickListener(firstClick);
        two.setOnClickListener(twoClick);
    }

    /**
     * Has an effect only after setListAdapterAndListenr has stored an adapter.
     */
    public void NotifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores nothing unless both arguments are non-null, so a half-filled pair never replaces an
     * earlier one.
     */
    public void setListAdapterAndListenr(BaseAdapter adapter,
                                         AdapterView.OnItemClickListener listener) {
        if (adapter != null && listener != null) {
            mOnItemClickListener = listener;
            mAdapter = adapter;
        }
    }

    /**
     * Forwards first and then dismisses, so the listener runs while the dialog is still showing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(parent, view, position, id);
        }
        dismiss();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_actioansheet_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
