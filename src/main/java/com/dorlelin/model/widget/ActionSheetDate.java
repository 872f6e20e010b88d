/*
 * A dialog that lets the user pick a year, month and day on three wheels and hands the choice back
 * as a zero-padded yyyy-MM-dd string, as epoch milliseconds or as an integer array. The
 * constructor's type picks the year range: type 0 runs from the current year to two years ahead,
 * and type 1 runs from 65 to 17 years back. Each wheel reports changes to onChanged, which calls
 * updateDays. That method resizes the day wheel to the chosen month and recomputes mCurYear,
 * mCurMonth, mCurDay and birthday, so the getters return whatever the last updateDays call
 * computed.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.widget.wheel.OnWheelChangedListener;
import com.dorlelin.model.widget.wheel.WheelView;
import com.dorlelin.model.widget.wheel.adapters.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionSheetDate extends ActionSheet implements OnWheelChangedListener {

    private Context mContext;

    private WheelView mSelectYear;
    private WheelView mSelectMonth;
    private WheelView mSelectDay;

    private TextView mSure;

    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;

    private final int visibleItems = 5;
    /**
     * These start as defaults and are overwritten by the updateDays call in initViews with an
     * absolute year and a 1-based month and day. For type 0, mCurYear's starting value is also
     * used as the year wheel index before that happens.
     */
    private int mCurYear = 80;
    private int mCurMonth = 5;
    private int mCurDay = 14;

    /**
     * Zero-padded yyyy-MM-dd text rebuilt on every updateDays call; the constructor already sets
     * it through initViews.
     */
    private String birthday;
    /**
     * Type for short duration
     */
    private final static int TYPE_SHORT_DURATION = 0;

    /**
     * Type for year of birth
     */
    private final static int TYPE_YEAR = 1;

    /**
     * Read by initViews, setCurItem and updateDays. Values other than 0 and 1 leave the year wheel
     * without an adapter.
     */
    public int type = 0;
    /**
     * days and months hold today's day of month and 1-based month, as read in initViews.
     */
    public int days;
    public int months;

    public ActionSheetDate(Context context, int type) {
        super(context, false);
        mContext = context;
        // type must be stored before initViews runs, because initViews reads it to build the year
        // wheel.
        this.type = type;
        setContentView(R.layout.dialog_select_date);
        initViews();
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        // 年
        mSelectYear = (WheelView) findViewById(R.id.wv_year);
        // 月
        mSelectMonth = (WheelView) findViewById(R.id.wv_month);
        // 日
        mSelectDay = (WheelView) findViewById(R.id.wv_day);
        // 确定
        mSure = (TextView) findViewById(R.id.tv_sure);
        mSelectYear.addChangingListener(this);
        mSelectMonth.addChangingListener(this);
        mSelectDay.addChangingListener(this);
        mSelectYear.setVisibleItems(visibleItems);
        mSelectMonth.setVisibleItems(visibleItems);
        mSelectDay.setVisibleItems(visibleItems);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        days = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        months = c.get(Calendar.MONTH) + 1;
        monthAdapter = new DateNumericAdapter(getContext(), 1, 12, months - 1);
        mSelectMonth.setViewAdapter(monthAdapter);
        // Index 5 selects the sixth entry, month 6.
        mSelectMonth.setCurrentItem(5);
        if (type == TYPE_SHORT_DURATION) {
            yearAdapter = new DateNumericAdapter(mContext, year, year + 2, 0);
            mSelectYear.setViewAdapter(yearAdapter);
            mSelectYear.setCurrentItem(mCurYear);
        }else if (type == TYPE_YEAR){
            // With current year Y this shows Y-65 through Y-17, which is 49 entries.
            yearAdapter = new DateNumericAdapter(mContext, year -65, year -17, 0);
            mSelectYear.setViewAdapter(yearAdapter);
            // Index 45 selects Y-65+45, that is Y-20.
            mSelectYear.setCurrentItem(45);
        }

        // This must run after the year and month wheels have adapters and positions, because it
        // reads both to size the day wheel.
        updateDays(mSelectYear, mSelectMonth, mSelectDay);// 更新天数
        // Index 14 selects day 15, which fits in every month.
        mSelectDay.setCurrentItem(14);

    }

    /**
     * 设置是否循环滚动
     * @param isCyclic
     */
    public void setWheelIsCyclic(boolean isCyclic){
        mSelectYear.setCyclic(isCyclic);
        mSelectMonth.setCyclic(isCyclic);
        mSelectDay.setCyclic(isCyclic);
    }

    /**
     * 设置显示时间
     * @param index
     * @param item
     */
    public void setCurItem(int index, int item){

        // index picks the wheel: 0 is the year, where item is an absolute year; 1 is the month and
        // 2 is the day, where item is a zero-based index.
        switch (index) {
        case 0:
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Here item is an absolute year, mapped from the first year the year wheel shows; with
            // current year Y on type 1, year Y - 30 gives index 35.
            mSelectYear.setCurrentItem(item - (type == TYPE_YEAR ? year - 65 : year));// 显示指定年份
            break;
        case 1:
            mSelectMonth.setCurrentItem(item);
            break;
        case 2:
            mSelectDay.setCurrentItem(item);
            break;

        default:
            break;
        }

    }

    /**
     * 设置按钮监听事件
     *
     * @param listener
     */
    public void setCompeteListenter(View.OnClickListener listener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listener != null) {
            mSure.setOnClickListener(listener);
        }
    }

    public String getBirthday(){

        return birthday;
    }

    /**
     * Parses birthday as midnight in the default time zone and returns epoch milliseconds, or 0
     * when parsing fails.
     */
    public synchronized long getBirthdayDateline(){

        long dateline = 0l;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            dateline = sdf.parse(birthday).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateline;
    }


    /**
     * @return Integer[]   [0]-年; [1]-月; [2]-日;
     */
    public Integer[] getValues() {

        // Returns the values from the last updateDays call: the absolute year, the month as 1 to
        // 12 and the day counted from 1.
        return new Integer[] { mCurYear, mCurMonth, mCurDay };
    }

    /**
     * 实时滚动时，执行方法
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {

        // A change on any of the three wheels resizes the day wheel and refreshes the stored date,
        // because a new month or year can change the number of days.
        updateDays(mSelectYear, mSelectMonth, mSelectDay);
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        // The year is the first year the year wheel shows plus its index. The month index 0..11
        // maps straight to Calendar.MONTH.
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 before the year and month change so that a current day such as the
        // 31st cannot make the lenient Calendar roll into the next month. For example, the 31st
        // with the month set to April would become 1 May.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem() - (type == TYPE_YEAR ? 65 : 0));
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Between 28 and 31; for example, February in a leap year gives 29.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The day wheel is rebuilt on every change with days 1 to maxDays. The last argument is
        // always 0, because the day was set to 1.
        dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        day.setViewAdapter(dayAdapter);

        // Keeps the selected day in range. For example, day 31 (index 30) after switching to a
        // 30-day month gives min(30, 31) = 30, which is index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);

        // This matches the shown year: for type 1 index k gives current year - 65 + k.
        mCurYear = calendar.get(Calendar.YEAR);
        // Zero-based wheel indexes become a 1-based month and day.
        mCurMonth = month.getCurrentItem() + 1;
        mCurDay = day.getCurrentItem() + 1;

        // The four branches pad a month or day below 10 with a leading zero. For example, year Y,
        // month 3 and day 7 give "Y-03-07".
        if (mCurMonth >= 10 && mCurDay >= 10) {
            birthday = new StringBuilder(String.valueOf(mCurYear)).append("-").append(mCurMonth).append("-").append(mCurDay).toString();
        }else if (mCurMonth >= 10 && mCurDay < 10) {
            birthday = new StringBuilder(String.valueOf(mCurYear)).append("-").append(mCurMonth).append("-0").append(mCurDay).toString();
        }else if (mCurMonth < 10 && mCurDay >= 10) {
            birthday = new StringBuilder(String.valueOf(mCurYear)).append("-0").append(mCurMonth).append("-").append(mCurDay).toString();
        }else {
            birthday = new StringBuilder(String.valueOf(mCurYear)).append("-0").append(mCurMonth).append("-0").append(mCurDay).toString();
        }

    }

    /**
     * Adapter for numeric wheels.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {

        /**
         * currentItem is overwritten with the index of each getItemText call; currentValue keeps
         * the constructor's current argument.
         */
        int currentItem;
        int currentValue;

        /**
         * Constructor
         *
         * @param context
         * @param minValue
         * @param maxValue
         * @param current
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
            super(context, minValue, maxValue);
            currentValue = current;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }

        @Override
        public CharSequence getItemText(int index) {

            // Records which index was last asked for, then leaves the text to NumericWheelAdapter.
            currentItem = index;
            return super.getItemText(index);
        }
    }
}
