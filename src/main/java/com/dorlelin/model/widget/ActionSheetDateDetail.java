/*
 * A dialog with five wheels for year, month, day, hour and minute that opens on the current date
 * and time and returns the choice as text or as epoch seconds. The year wheel runs from the
 * current year to two years ahead. Each wheel reports changes to onChanged, which runs updateDays
 * to resize the day wheel to the chosen month and refresh mCurYear. getBirthday reads the month,
 * day, hour and minute straight from the wheels, takes the year from mCurYear and builds
 * zero-padded text; getLongTime parses that text back with the matching pattern. getValues only
 * reflects what the last getBirthday and updateDays calls stored.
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
import java.util.Date;

public class ActionSheetDateDetail extends ActionSheet implements OnWheelChangedListener {

    private Context mContext;

    private WheelView mSelectYear;
    private WheelView mSelectMonth;
    private WheelView mSelectDay;
    private WheelView mSelectHour;
    private WheelView mSelectMinute;
    private TextView mSure;

    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;
    private DateNumericAdapter hourAdapter;
    private DateNumericAdapter mintueAdapter;

    private final int visibleItems = 5;
    private int mCurYear = 80;
    private int mCurMonth = 5;
    private int mCurDay = 14;
    private int mCurHour = 12;
    private int mCurMintue = 30;
    /**
     * Holds the last text built by getBirthday and is null until getBirthday is first called.
     */
    private String mCurDate;

    /**
     * These public fields are filled in initViews with the current date and time. months keeps
     * Calendar's zero-based month so it can serve directly as a month wheel index.
     */
    public int type = 0;
    public int days;
    public int months;
    public int hour;
    public int minute;
    public int year;

    private boolean isFromUser;

    public ActionSheetDateDetail(Context context) {
        super(context, false);
        mContext = context;
        // The layout must be set before initViews, because initViews finds the wheels by id.
        setContentView(R.layout.dialog_select_date_detail);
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
        // 时
        mSelectHour = (WheelView) findViewById(R.id.wv_hour);
        //分
        mSelectMinute = (WheelView) findViewById(R.id.wv_minute);
        //是否循环滚动
        setWheelIsCyclic(false);
        // 确定
        mSure = (TextView) findViewById(R.id.tv_sure);
        mSelectYear.addChangingListener(this);
        mSelectMonth.addChangingListener(this);
        mSelectDay.addChangingListener(this);
        mSelectHour.addChangingListener(this);
        mSelectMinute.addChangingListener(this);
        mSelectYear.setVisibleItems(visibleItems);
        mSelectMonth.setVisibleItems(visibleItems);
        mSelectDay.setVisibleItems(visibleItems);
        mSelectHour.setVisibleItems(visibleItems);
        mSelectMinute.setVisibleItems(visibleItems);
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        days = c.get(Calendar.DAY_OF_MONTH);
        // Zero-based, unlike the month shown on the wheel.
        months = c.get(Calendar.MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // The month wheel shows 1 to 12, so index = month - 1.
        monthAdapter = new DateNumericAdapter(getContext(), 1, 12, months);

        if (mCurDate != null && mCurDate.contains(".")) {
            String[] str = mCurDate.split(".");
            mCurYear = 100 - (year - Integer.parseInt(str[0]));
            mCurMonth = Integer.parseInt(str[1]) - 1;
            mCurDay = Integer.parseInt(str[2]) - 1;

        }
        mSelectMonth.setViewAdapter(monthAdapter);
        // The zero-based current month selects that month's entry.
        mSelectMonth.setCurrentItem(months);
        // With current year Y the wheel shows Y, Y+1 and Y+2.
        yearAdapter = new DateNumericAdapter(mContext, year, year + 2, 0);
        mSelectYear.setViewAdapter(yearAdapter);
        mSelectYear.setCurrentItem(mCurYear);
        // This runs before the day index is set, so the day wheel already has an adapter sized to
        // the chosen month.
        updateDays(mSelectYear, mSelectMonth, mSelectMinute);
        // days - 1 selects today's day.
        mSelectDay.setCurrentItem(days - 1);
        hourAdapter = new DateNumericAdapter(mContext, 0, 23, 0);
        mSelectHour.setViewAdapter(hourAdapter);
        // The hour wheel starts at 0, so the hour itself is its index. The minute wheel below
        // works the same way.
        mSelectHour.setCurrentItem(hour);
        mintueAdapter = new DateNumericAdapter(mContext, 0, 59, 0);
        mSelectMinute.setViewAdapter(mintueAdapter);
        mSelectMinute.setCurrentItem(minute);


    }

    /**
     * 设置是否循环滚动
     * @param isCyclic
     */
    public void setWheelIsCyclic(boolean isCyclic){
        mSelectYear.setCyclic(isCyclic);
        mSelectMonth.setCyclic(isCyclic);
        mSelectDay.setCyclic(isCyclic);
        mSelectHour.setCyclic(isCyclic);
        mSelectMinute.setCyclic(isCyclic);
    }

    /**
     * 设置显示时间
     * @param whell
     * @param item
     */
    public void setCurItem(WheelView whell, int item){
        // item is a zero-based index on whichever wheel is passed.
        whell.setCurrentItem(item);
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

        // Month and day are read fresh from the wheel indexes as 1-based values; the year is not
        // read here.
        mCurMonth = mSelectMonth.getCurrentItem() + 1;

        mCurDay = mSelectDay.getCurrentItem() + 1;

        // Hour and minute are parsed from the text of the selected adapter item. Both adapters are
        // created in initViews, so the defaults of 12 and 30 only remain if they are null.
        if(hourAdapter != null){

            String day = hourAdapter.getItemText(mSelectHour.getCurrentItem()).toString();
            mCurHour = Integer.valueOf(day);
        }
        if(mintueAdapter != null){

            String day = mintueAdapter.getItemText(mSelectMinute.getCurrentItem()).toString();
            mCurMintue = Integer.valueOf(day);
        }

        // Each part below 10 gets a leading zero so the text matches the two-digit fields of the
        // pattern in getLongTime.
        String month = null;
        if(mCurMonth >= 10){
            month = new StringBuilder(String.valueOf(mCurMonth)).toString();
        }else{
            month = "0"+mCurMonth;
        }
        String day = null;
        if(mCurDay >= 10){
            day = new StringBuilder(String.valueOf(mCurDay)).toString();
        }else{
            day = "0"+mCurDay;
        }
        String hour = null;
        if(mCurHour >= 10){
            hour = new StringBuilder(String.valueOf(mCurHour)).toString();
        }else{
            hour ="0"+mCurHour;
        }
        String minute = null;
        if(mCurMintue >= 10){
            minute = new StringBuilder(String.valueOf(mCurMintue)).toString();
        }else{
            minute = "0"+mCurMintue;
        }
        // For example, year Y, March 5 at 08:07 gives "Y年03月05日 08时07分". mCurYear is whatever
        // updateDays last set.
        mCurDate = new StringBuilder(String.valueOf(mCurYear)).append("年").append(month).append("月").append(day).append("日 ").append(hour).append("时").append(minute).append("分").toString();

        return mCurDate;
    }

    /**
     * @return Integer[]   [0]-年; [1]-月; [2]-日; [3]-时; [4]-分;
     */
    public Integer[] getValues() {
        // Month, day, hour and minute are current only after a getBirthday call; the year is
        // current after each updateDays call.
        return new Integer[] { mCurYear, mCurMonth, mCurDay, mCurHour, mCurMintue };
    }

    /**
     * 实时滚动时，执行方法
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A change on any of the five wheels resizes the day wheel and refreshes mCurYear,
        // including hour or minute changes, which do not alter the day count.
        updateDays(mSelectYear, mSelectMonth, mSelectDay);
    }

    /**
     * Rebuilds the text through getBirthday, which also refreshes mCurDate and the mCur fields,
     * then parses it in the default time zone.
     */
    public long getLongTime(){

        String time = getBirthday();
        long t = 0l;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
            Date date = sdf.parse(time);

            // Dividing by 1000 gives whole seconds rather than milliseconds. The method returns 0
            // when parsing fails.
            t = date.getTime()/1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return t;
    }

    /**
     * Updates day wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        Calendar calendar = Calendar.getInstance();
        // The day is set to 1 first so that a current day such as the 31st cannot make the lenient
        // Calendar roll into the next month when a shorter month is set.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The year wheel starts at the current year, so index k gives the current year + k.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Rebuilt on every change with days 1 to maxDays. The last argument is always 0, because
        // the day was set to 1.
        dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        mSelectDay.setViewAdapter(dayAdapter);

        // Keeps the selected day in range. For example, index 30 (day 31) after switching to a
        // 28-day February gives min(28, 31) = 28, which is index 27.
        int curDay = Math.min(maxDays, mSelectDay.getCurrentItem() + 1);
        mSelectDay.setCurrentItem(curDay - 1, true);

        // Only the year is stored here; the other parts are read by getBirthday.
        mCurYear = calendar.get(Calendar.YEAR);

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
