/*
 * A custom action bar view whose child views are injected from widget_actionbar; initView then
 * stretches the bar under the status bar. Callers set it up through chained setters. These show or
 * hide the left and right containers as text, image or both. setTitleMode chooses between a single
 * title and a two-part title. changeMode switches the centre area between the default title, a
 * switch button inflated on first use, a search field and a tab strip inflated on first use.
 * setTitle reads mTitleType, and changeMode compares against mState to skip repeated calls. Search
 * edits toggle a hint and are passed on to one optional external TextWatcher.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.utils.Common;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_actionbar)
public class ActionBar extends RelativeLayout {
    /*title类型*/
    /** 默认 */
    public static final int DEFULT = 0;
    /** 切换 */
    public static final int SWITCHBUTTON = 1;
    /** 搜索 */
    public static final int SEARCHBAR = 2;
    /**
     * Values for changeMode; any state other than SWITCHBUTTON, SEARCHBAR or TABSBAR falls through
     * to its default branch.
     */
    public static final int TABSBAR = 3;

    @ViewById(R.id.commonui_actionbar_container)
    RelativeLayout mBarView;

    @ViewById(R.id.commonui_actionbar_left_container)
    RelativeLayout mLeftContainer;
    @ViewById(R.id.commonui_actionbar_right_container)
    RelativeLayout mRightContainer;
    @ViewById(R.id.commonui_actionbar_right_text)
    TextView mRightText;
    @ViewById(R.id.commonui_actionbar_right_image)
    ImageView mRightImage;

    @ViewById(R.id.commonui_actionbar_title)
    TextView mTitle;

    @ViewById(R.id.commonui_actionbar_left_text)
    TextView mLeftText;
    @ViewById(R.id.commonui_actionbar_left_image)
    ImageView mLeftImage;

    /**
     * Inflated the first time SWITCHBUTTON mode is entered and kept afterwards, even while default
     * mode has detached it from its parent.
     */
    private View mSwitchButton;

    @ViewById(R.id.et_search_content)
    EditText mSearch;

    @ViewById(R.id.et_search_hint)
    TextView mSearchHint;

    @ViewById(R.id.commonui_actionbar_title2_container)
    LinearLayout mTitle2Container;
    @ViewById(R.id.commonui_actionbar_title_2)
    TextView mTitle2;
    @ViewById(R.id.commonui_actionbar_title_2_more)
    TextView mTitle2More;

    @ViewById(R.id.rl_actionbar_defult)
    RelativeLayout mDefultContainer;
    @ViewById(R.id.rl_actionbar_search)
    RelativeLayout mSearchContainer;
    /**
     * Read by both setTitle overloads to choose the target TextView, so setTitleMode must run
     * before setTitle for the text to land in the visible view; it stays 0 until setTitleMode is
     * called.
     */
    private int mTitleType;
    /**
     * Null until TABSBAR mode is first entered; getTitleTabs returns null before that.
     */
    private PagerSlidingTabStrip titleTabs;
    /**
     * Holds at most one external watcher; setOnTextChangeListener replaces it rather than adding
     * another.
     */
    private TextWatcher mSearchTextWatcher;
    private boolean isOffTop = Common.isMIUIV6();

    public class Builder {
        public int titleRes;
        public String title = "";
        public String leftTextStr;
        public int leftTextRes;
        public int leftImageRes;
        public int rightTextRes;
        public int rightImageRes;
        public int titleColor;
        public int arrawColor;
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs after view injection, which is the earliest point at which mBarView exists for
     * updataHeight to adjust.
     */
    @AfterViews
    void initView() {

        updataHeight();
    }

    /**
     * Clamps alpha to 0..255 (300 becomes 255, -5 becomes 0) and applies it both to the fixed pink
     * background and to the white title, so the title fades in step with the bar.
     */
    public void setBgAlpha(int alpha) {
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 255) {
            alpha = 255;
        }
        setBackgroundColor(Color.argb(alpha, 253, 119, 169));
        mTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
    }

    /**
     * Expects a color resource id, which is resolved here, not an ARGB value.
     */
    public ActionBar setTiltColor(int color) {
        mTitle.setTextColor(getResources().getColor(color));
        return this;
    }

    public ImageView getLeftImage() {
        return mLeftImage;
    }

    /**
     * Colours only the left and right TextViews; the ImageViews keep their own drawables.
     */
    public ActionBar setArrowColor(int color) {
        int arrowcolor = getResources().getColor(color);
        mLeftText.setTextColor(arrowcolor);
        mRightText.setTextColor(arrowcolor);
        return this;
    }

    /**
     * The result of Common.empty(type) picks the single mTitle or the mTitle2 container, and
     * exactly one of them is visible afterwards.
     */
    public ActionBar setTitleMode(int type) {
        mTitleType = type;
        if (Common.empty(type)) {
            mTitle2Container.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
            mTitle2Container.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Starts at DEFULT, so an initial changeMode(DEFULT) returns at once and leaves the visibility
     * set by the layout.
     */
    private int mState = DEFULT;

    /**
     * Each branch sets the two containers' visibility itself, so the outcome depends only on the
     * target state, apart from views created by earlier modes.
     */
    public ActionBar changeMode(int state) {
        if (mState == state)
            return this;
        switch (state) {
            case SWITCHBUTTON:
                mDefultContainer.setVisibility(VISIBLE);
                mSearchContainer.setVisibility(GONE);
                mTitle.setVisibility(GONE);
                // The view is inflated with a null root, and addView then supplies default
                // RelativeLayout params, so the cast and the CENTER_IN_PARENT rule work on the
                // params it actually holds.
                if (mSwitchButton == null) {
                    mSwitchButton = LayoutInflater.from(getContext())
                            .inflate(R.layout.widget_switchbutton, null);
                    mDefultContainer.addView(mSwitchButton);
                    LayoutParams lp = (LayoutParams) mSwitchButton.getLayoutParams();
                    lp.addRule(CENTER_IN_PARENT);
                } else if (mSwitchButton.getParent() == null) {
                    // removed by the default mode earlier, put the same view back
                    mDefultContainer.addView(mSwitchButton);
                }
                break;
            case SEARCHBAR:
                mDefultContainer.setVisibility(GONE);
                mSearchContainer.setVisibility(VISIBLE);
                break;
            case TABSBAR:
                mDefultContainer.setVisibility(VISIBLE);
                mSearchContainer.setVisibility(GONE);
                // Inflated and added once; later visits reuse the same strip, centred at wrap
                // width and full container height.
                if (titleTabs == null) {
                    titleTabs = (PagerSlidingTabStrip) LayoutInflater.from(getContext())
                            .inflate(R.layout.include_action_tabs, null);
                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    lp.addRule(CENTER_IN_PARENT);
                    titleTabs.setLayoutParams(lp);
                    mDefultContainer.addView(titleTabs);
                }
                break;
            default:
                mDefultContainer.setVisibility(VISIBLE);
                mSearchContainer.setVisibility(GONE);
                mTitle.setVisibility(VISIBLE);
                // Detaches the switch button rather than hiding it; the field keeps the view so a
                // later SWITCHBUTTON call can re-add the same instance.
                if (mSwitchButton != null) {
                    mDefultContainer.removeView(mSwitchButton);
                }
                break;
        }
        mState = state;

        return this;
    }

    public View getSwitchButton() {
        return mSwitchButton;
    }

    /**
     * Shows the hint only while the field is empty, then forwards only afterTextChanged to the
     * external watcher; its before and on-change callbacks are never called from here.
     */
    @AfterTextChange(R.id.et_search_content)
    void onTextChange(Editable s, TextView v) {
        String text = mSearch.getText().toString();
        if (Common.empty(text)) {
            mSearchHint.setVisibility(VISIBLE);
        } else {
            mSearchHint.setVisibility(GONE);
        }
        if (mSearchTextWatcher != null) {
            mSearchTextWatcher.afterTextChanged(s);
        }
    }

    public void setOnTextChangeListener(TextWatcher listener) {
        mSearchTextWatcher = listener;
    }

    /**
     * Three outcomes: with no text and no image the whole container is hidden; with an image only,
     * the ImageView shows; with text, the text shows and any image becomes its left drawable. For
     * example, ("Back", 0, icon) shows "Back" with the icon to its left and hides mLeftImage.
     */
    public ActionBar setLeftContainer(String lefttext, int restext, int resimage) {

        if (restext == 0 && TextUtils.isEmpty(lefttext)) {

            mLeftText.setVisibility(GONE);

            if (resimage == 0) {
                mLeftContainer.setVisibility(GONE);
            } else {
                mLeftContainer.setVisibility(VISIBLE);
                mLeftImage.setVisibility(VISIBLE);
                mLeftImage.setImageResource(resimage);
            }
        } else {
            mLeftContainer.setVisibility(VISIBLE);
            mLeftImage.setVisibility(GONE);

            // A non-zero string resource wins over lefttext.
            if (restext != 0)
                mLeftText.setText(restext);
            else if (!TextUtils.isEmpty(lefttext))
                mLeftText.setText(lefttext);

            mLeftText.setVisibility(VISIBLE);

            // With text present, the image is drawn inside the TextView instead of in mLeftImage.
            if (resimage != 0) {
                Drawable drawable = getResources().getDrawable(resimage);
                mLeftText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }
        return this;
    }

    /**
     * From API 19 on, pushes the inner bar down by the status bar height and grows the view to
     * match. For example, a 144px bar and a 72px status bar give a total height of 216px, with the
     * inner bar starting 72px down. Below API 19, the layout's own size is kept.
     */
    private void updataHeight() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int top = Common.getStatusBarHeight(getContext());
            LayoutParams lp = (LayoutParams) mBarView.getLayoutParams();
            lp.topMargin = top;

            int barHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
            int height = barHeight + top;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Same three outcomes as setLeftContainer, but with only a resource id for the text and
     * without returning this.
     */
    public void setRightContainer(int restext, int resimage) {
        if (restext == 0) {
            mRightText.setVisibility(GONE);
            if (resimage == 0) {
                mRightContainer.setVisibility(GONE);
            } else {
                mRightContainer.setVisibility(VISIBLE);
                mRightImage.setVisibility(VISIBLE);
                mRightImage.setImageResource(resimage);
            }
        } else {
            mRightContainer.setVisibility(VISIBLE);
            mRightImage.setVisibility(GONE);
            mRightText.setText(restext);
            mRightText.setVisibility(VISIBLE);

            if (resimage != 0) {
                Drawable drawable = getResources().getDrawable(resimage);
                mRightText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
        }

    }

    public ActionBar setLeftImage(int res) {
        mLeftContainer.setVisibility(VISIBLE);
        mLeftImage.setVisibility(VISIBLE);
        mLeftImage.setImageResource(res);
        return this;
    }

    public ActionBar setRightImage(int res) {
        mRightContainer.setVisibility(VISIBLE);
        mRightImage.setVisibility(VISIBLE);
        mRightImage.setImageResource(res);
        return this;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the right side keeps its space and the title does not
     * shift.
     */
    public ActionBar setRightContainerShow(boolean isVisable) {
        mRightContainer.setVisibility(isVisable ? VISIBLE : INVISIBLE);
        return this;
    }

    /**
     * Toggles the selected state, letting a state-list drawable on mRightImage show its alternate
     * image.
     */
    public ActionBar setRightImageSelected(boolean selected) {
        mRightImage.setSelected(selected);
        return this;
    }

    public ActionBar setLeftText(int res) {
        mLeftContainer.setVisibility(VISIBLE);
        mLeftText.setVisibility(VISIBLE);
        mLeftText.setText(res);
        return this;
    }

    public ActionBar setRightText(int res) {
        mRightContainer.setVisibility(VISIBLE);
        mRightText.setVisibility(VISIBLE);
        mRightText.setText(res);
        return this;
    }

    public ActionBar setRightText(String res) {
        mRightContainer.setVisibility(VISIBLE);
        mRightText.setVisibility(VISIBLE);
        mRightText.setText(res);
        return this;
    }

    /**
     * The text goes to mTitle or mTitle2 according to the mode last set by setTitleMode; the other
     * view keeps its old text.
     */
    public ActionBar setTitle(CharSequence title) {
        if (Common.empty(mTitleType))
            mTitle.setText(title);
        else
            mTitle2.setText(title);
        return this;
    }

    public ActionBar setTitle(int resid) {
        if (Common.empty(mTitleType))
            mTitle.setText(resid);
        else
            mTitle2.setText(resid);
        return this;
    }

    /**
     * Always writes to the two-part title container, whichever title mode is set.
     */
    public ActionBar setTitleMore(CharSequence title) {
        mTitle2More.setText(title);
        return this;
    }

    public ActionBar setTitleMore(int resid) {
        mTitle2More.setText(resid);
        return this;
    }

    /**
     * A null listener is ignored, so an earlier listener cannot be cleared through this method.
     */
    public ActionBar setOnLeftClickListener(OnClickListener listener) {
        if (listener != null)
            mLeftContainer.setOnClickListener(listener);
        return this;
    }

    public ActionBar setOnRightClickListener(OnClickListener listener) {
        if (listener != null)
            mRightContainer.setOnClickListener(listener);
        return this;
    }

    public RelativeLayout getRightView() {
        return mRightContainer;
    }

    /**
     * Null until changeMode(TABSBAR) has run once.
     */
    public PagerSlidingTabStrip getTitleTabs() {
        return titleTabs;
    }

}
