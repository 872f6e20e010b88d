/*
 * A two-wheel dialog for picking a place. The first wheel lists provinces from DatabaseApi, and
 * the second lists the entries under the chosen province. Each entry is a map: its "id" key is
 * passed to the database and its "value" key is the text shown. When other text is given, a row
 * with id -1 and that text goes at the head of the province list, and picking that row leaves the
 * second wheel with one blank entry. onScrollingFinished and setCurItem keep the two chosen
 * indexes and their texts in step with list, the rows behind the second wheel, and getValue hands
 * them back.
 */
package com.dorlelin.model.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorlelin.model.R;
import com.dorlelin.model.db.DatabaseApi;
import com.dorlelin.model.utils.Common;
import com.dorlelin.model.widget.wheel.OnWheelScrollListener;
import com.dorlelin.model.widget.wheel.WheelView;
import com.dorlelin.model.widget.wheel.adapters.ArrayWheelAdapter;
import com.dorlelin.model.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionSheetLocation extends ActionSheet implements OnWheelScrollListener {

    private Context mContext;

    private WheelView mWheelView_old;
    private WheelView mWheelView_new;
    private WheelViewAdapter mAdapter;
    private TextView mSure;

    private DatabaseApi databaseApi;
    /**
     * provinceList also holds the optional other row at index 0, so its indexes match the first
     * wheel's positions.
     */
    private ArrayWheelAdapter<Map<String, Object>> provinceAdapter;
    private List<Map<String, Object>> provinceList;  //省
    private List<Map<String, Object>> list; //市
    private List<Map<String, Object>> districtlsit; //区

    /**
     * curValue_old and curValue_new are the chosen indexes; curValueOldStr and curValueTwoStr are
     * their "value" texts.
     */
    private int curValue_old;
    private int curValue_new;

    private final int visibleItems = 5;
    private String dateType = "";

    /**
     * Added to the wheel positions; it stays 0 in this class, so a position maps directly to a
     * list index.
     */
    private int offsetvalue = 0;

    private String curValueOldStr = "";
    private String curValueTwoStr = "";

    private String str = "";

    /**
     * When this is 1, getValue adds check as a fifth element.
     */
    private int mConditions;
    private int check = -1;

    private String other = "";

    public ActionSheetLocation(Context context, String str, int conditions) {
        super(context, false);
        mContext = context;
        // This constructor leaves other empty, so no extra first row is added.
        mConditions = conditions;
        this.str = str;
        setContentView(R.layout.dialog_select_two_wheel);
        initViews();
    }

    public ActionSheetLocation(Context context, String str, int conditions, String other) {
        super(context, false);
        // other is assigned before initViews, because initViews reads it to decide whether to add
        // the extra row.
        this.other = other;
        mContext = context;
        mConditions = conditions;
        this.str = str;
        setContentView(R.layout.dialog_select_two_wheel);
        initViews();
    }

    /**
     * 初始化组件
     */
    public void initViews() {

        // 数据库操作
        databaseApi = DatabaseApi.getDataBaseApi(mContext);
        provinceList = databaseApi.getProvince();
        // Unless Common.empty reports other as empty, a row with id -1 and the other text is
        // inserted in front of the database provinces.
        if(!Common.empty(other)){
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", -1);
            map.put("value", other);
            provinceList.add(0, map);
        }
        // 地区
        mWheelView_old = (WheelView) findViewById(R.id.wv_show_old);
        mWheelView_old.addScrollingListener(this);
        // 数组填充
        provinceAdapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, provinceList, "value");
        // The first wheel starts on index 0, so its text is seeded from the first row.
        curValueOldStr = provinceList.get(0).get("value").toString();
        mWheelView_old.setViewAdapter(provinceAdapter);

        // With an other row at the top, the second wheel starts with one blank entry; otherwise it
        // is filled from getDistrict(-1, 1).
        if(!Common.empty(other)){
            districtlsit = new ArrayList<>();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("id", -1);
            map.put("value", "");
            districtlsit.add(0, map);
        }else{
            districtlsit = databaseApi.getDistrict(-1, 1);
        }

        //地区详情
        mWheelView_new = (WheelView) findViewById(R.id.wv_show_new);
        mWheelView_new.addScrollingListener(this);
        ArrayWheelAdapter<Map<String, Object>> newAdapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, districtlsit, "value");
        curValueTwoStr = districtlsit.get(0).get("value").toString();
        mWheelView_new.setViewAdapter(newAdapter);
        // From here on, list is the source for turning a second wheel index into text.
        list = districtlsit;

        mSure = (TextView) findViewById(R.id.tv_sure);
        mWheelView_old.setVisibleItems(visibleItems);
        mWheelView_new.setVisibleItems(visibleItems);


    }

    public void addOtherText(String other){

        // initViews has already run in the constructor, so this only affects later setCurItem
        // calls, not the rows already shown.
        this.other = other;
    }

    /**
     * 设置地址label
     *
     * @param dateType
     */
    public void setLabel(String dateType) {
        // A null or empty label is ignored and the previous one is kept.
        if (TextUtils.isEmpty(dateType))
            return;
        this.dateType = dateType;
    }

    /**
     * 根据传过来的值来改变滚轮显示当前的值
     *
     * @param curValue
     *            (要选中的位置)
     * @param countID
     *            (0:一级滚轮；其他:二级滚轮)
     */
    @SuppressWarnings("unchecked")
    public void setCurItem(int curValue, int countID) {

        // countID 0 moves the first wheel and rebuilds the second one; any other value only moves
        // the second wheel.
        if (countID == 0) {
            mWheelView_old.setCurrentItem(curValue);
            curValue_old = curValue;
            Map<String, Object> objmap = provinceList.get(curValue_old);
            int pid = (Integer) objmap.get("id");
            ArrayWheelAdapter<Map<String, Object>> adapter = null;
            // id -1 marks the row added for other text; with other set, the second wheel gets one
            // blank entry.
            if(pid == -1){
                if(!Common.empty(other)){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", -1);
                    map.put("value", "");
                    list = new ArrayList<>();
                    list.add(0, map);

                    adapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                }

            }else{
                // The cities for the province id fill the second wheel.
                list = databaseApi.getCity(pid);
                if (list != null && list.size() > 0) {

                    adapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                } else {

                    list.add(objmap);
                    if (list != null &&list.size() > 0) {

                        adapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                    }
                }
            }

            // The second wheel is reset to its first row so the stored index and text agree with
            // what is shown.
            curValueOldStr = provinceList.get(curValue_old).get("value").toString();
            mWheelView_new.setViewAdapter(adapter);
            curValueTwoStr = list.get(0).get("value").toString();
            mWheelView_new.setCurrentItem(0);
            curValue_new = 0;
        } else {
            mWheelView_new.setCurrentItem(curValue);
            curValue_new = curValue;
            // The text stays blank if list is empty; otherwise it is the row at curValue.
            curValueTwoStr = "";
            if (list != null && list.size() > 0) {
                curValueTwoStr = list.get(curValue_new).get("value").toString();
            }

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

    /**
     * @return Object[]
     */
    public Object[] getValue() {

        // The array holds the first index, the second index, the first text and the second text,
        // and for mConditions 1 also check (starting at -1).
        Object[] mCurValue = null;
        if (mConditions == 1) {
            mCurValue = new Object[] { curValue_old, curValue_new, curValueOldStr, curValueTwoStr, check };
        } else {
            mCurValue = new Object[] { curValue_old, curValue_new, curValueOldStr, curValueTwoStr };
        }
        return mCurValue;
    }

    /**
     * 滚轮滚动开始
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onScrollingStarted(WheelView wheel) {

    }

    /**
     * 滚轮滚动结束
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onScrollingFinished(WheelView wheel) {

        // The wheel's identity decides whether the province changed or only the second wheel
        // moved.
        if (wheel == mWheelView_old) {// 省
            curValue_old = wheel.getCurrentItem() + offsetvalue;
            Map<String, Object> objmap = provinceList.get(curValue_old);
            int pix = (Integer) objmap.get("id");
            // Fallback chain: the cities of the province, then getDistrict(-1, id), then one blank
            // row. Each branch leaves list with at least one element, so the later list.get(0)
            // always finds one.
            list = databaseApi.getCity(pix);
            ArrayWheelAdapter<Map<String, Object>> cityAdapter = null;
            if (list != null && list.size() > 0) {
                cityAdapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
            } else {
                list = databaseApi.getDistrict(-1, pix);
                if (list != null && list.size() > 0) {
                    cityAdapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                }else {
                    list = new ArrayList<>();
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("id", -1);
                    map.put("value", "");
                    list.add(0, map);
                    cityAdapter = new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                }
            }
            curValueOldStr = provinceList.get(curValue_old).get("value").toString();
            mWheelView_new.setViewAdapter(cityAdapter);
            // After the rebuild the second wheel shows its first row, so the index is reset to 0
            // and the text taken from that row.
            curValueTwoStr = list.get(0).get("value").toString();
            mWheelView_new.setCurrentItem(0);
            curValue_new = 0;
        } else {// 地址详情
            // With offsetvalue 0, the position is the index into list.
            curValue_new = wheel.getCurrentItem() + offsetvalue;
            curValueTwoStr = "";
            if (list != null && list.size() > 0) {

                curValueTwoStr = list.get(curValue_new).get("value").toString();
            } else {
                // When list is empty, it is rebuilt with the same fallback chain using the id of
                // the first province row, and the text is then read at curValue_new.
                int id = (Integer) provinceList.get(0).get("id");
                list = databaseApi.getCity(id);
                if (list != null && list.size() > 0) {
                    new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                } else {
                    list = databaseApi.getDistrict(-1, id);
                    if (list != null && list.size() > 0) {
                        new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                    }else {
                        list = new ArrayList<>();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", -1);
                        map.put("value", "");
                        list.add(0, map);
                        new ArrayWheelAdapter<Map<String, Object>>(mContext, list, "value");
                    }
                }
                curValueTwoStr = list.get(curValue_new).get("value").toString();
            }
        }

    }
}
