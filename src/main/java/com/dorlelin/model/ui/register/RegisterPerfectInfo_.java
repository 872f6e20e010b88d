/*
 * Extends RegisterPerfectInfo: it loads three string arrays, finds the layout's views and stores
 * them in the parent's fields, then sends clicks and gallery selections to the parent's handlers.
 * The order is fixed. onCreate installs this instance's notifier and init_ registers the activity
 * as its listener. After the parent's onCreate, setContentView inflates the layout and fires
 * notifyViewChanged, which reaches onViewChanged. onViewChanged binds every field and listener and
 * calls init() last. IntentBuilder_ builds the Intent that opens this activity from a Context or a
 * support Fragment, and starts it there.
 */
package com.dorlelin.model.ui.register;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlelin.model.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterPerfectInfo_ extends RegisterPerfectInfo implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; only listeners registered while it is the current notifier are told
     * when the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // instance's notifier is swapped in first and the previous one is put back once the
        // parent's onCreate has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the three arrays are already filled when the parent's
        // onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the overridden setContentView, which fires onViewChanged.
        // All view fields stay null until this line.
        setContentView(R.layout.activity_perfect_info);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = this.getResources();
        // array_degree, array_cups and array_marriage come from resources here; the activity never
        // sets them anywhere else.
        array_degree = resources_.getStringArray(R.array.degree);
        array_cups = resources_.getStringArray(R.array.cups);
        array_marriage = resources_.getStringArray(R.array.marriage);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent has attached the view lets findViewById see it. Each
        // setContentView call repeats the binding, attaches fresh listeners and calls init()
        // again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is intent(context) plus builder options, then a start call. The target class is
     * fixed to this subclass, so the view binding always happens.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is the Back key. Activity.onBackPressed only exists from API 5, so below that
        // a first, non-repeated Back press is routed to it by hand. The event is still passed to
        // super afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById gives null for an id the layout lacks. The null checks below then skip that
        // listener, but the field stays null for the parent to deal with.
        height = ((Gallery) hasViews.findViewById(R.id.tv_height));
        degree = ((Gallery) hasViews.findViewById(R.id.tv_degree));
        cups = ((Gallery) hasViews.findViewById(R.id.tv_cups));
        weight = ((Gallery) hasViews.findViewById(R.id.tv_weight));
        shoes = ((Gallery) hasViews.findViewById(R.id.tv_shoes));
        mLocation = ((TextView) hasViews.findViewById(R.id.tv_location));
        username = ((EditText) hasViews.findViewById(R.id.et_username));
        notifi_message = ((TextView) hasViews.findViewById(R.id.tv_notifi_message));
        ll_cups = ((LinearLayout) hasViews.findViewById(R.id.ll_cups));
        waist = ((Gallery) hasViews.findViewById(R.id.tv_waist));
        marriage = ((Gallery) hasViews.findViewById(R.id.tv_marriage));
        chest = ((Gallery) hasViews.findViewById(R.id.tv_chest));
        hips = ((Gallery) hasViews.findViewById(R.id.tv_hips));
        birthday = ((TextView) hasViews.findViewById(R.id.tv_birthday));
        {
            // The Next button, the avatar and the action-bar back area all pass the clicked View
            // to the same onClickHandle, so the parent must branch on the view's id.
            View view = hasViews.findViewById(R.id.btn_next_step);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterPerfectInfo_.this.onClickHandle(view);
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.sdv_user_avatar);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterPerfectInfo_.this.onClickHandle(view);
                    }
                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.commonui_actionbar_left_container);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        RegisterPerfectInfo_.this.onClickHandle(view);
                    }
                }
                );
            }
        }
        // Birthday and location are TextViews, yet they act as buttons and share the same click
        // handler.
        if (birthday!= null) {
            birthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterPerfectInfo_.this.onClickHandle(view);
                }
            }
            );
        }
        if (mLocation!= null) {
            mLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegisterPerfectInfo_.this.onClickHandle(view);
                }
            }
            );
        }
        // Each gallery reports (true, position) when an item is selected and (false, -1) when
        // nothing is, so -1 always goes with false and never stands for a real position.
        if (height!= null) {
            height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.HeightAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.HeightAdapterSelected(true, position);
                }
            }
            );
        }
        if (cups!= null) {
            cups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.CupsAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.CupsAdapterSelected(true, position);
                }
            }
            );
        }
        if (marriage!= null) {
            marriage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.MarriageAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.MarriageAdapterSelected(true, position);
                }
            }
            );
        }
        if (shoes!= null) {
            shoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.ShoesAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.ShoesAdapterSelected(true, position);
                }
            }
            );
        }
        if (degree!= null) {
            degree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.DegreeAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.DegreeAdapterSelected(true, position);
                }
            }
            );
        }
        if (waist!= null) {
            waist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.WaistAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.WaistAdapterSelected(true, position);
                }
            }
            );
        }
        if (hips!= null) {
            hips.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.HipsAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.HipsAdapterSelected(true, position);
                }
            }
            );
        }
        if (weight!= null) {
            weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.WeightAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.WeightAdapterSelected(true, position);
                }
            }
            );
        }
        if (chest!= null) {
            chest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    RegisterPerfectInfo_.this.ChestAdapterSelected(false, (-1));
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RegisterPerfectInfo_.this.ChestAdapterSelected(true, position);
                }
            }
            );
        }
        // Called only after every field is assigned and every listener is attached, so the
        // parent's init() can use any of the views.
        init();
    }

    /**
     * Start options and extras are kept by ActivityIntentBuilder; this subclass only decides how
     * the finished intent is launched.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Stays null when the builder was made from a Context; startForResult uses it to choose
         * the launch path.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, RegisterPerfectInfo_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // Uses the fragment's host activity as the Context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), RegisterPerfectInfo_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Start the activity with the built intent, through the fragment if one was given.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Launching through the fragment sends the result to that fragment's
                // onActivityResult instead of the host activity's.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Goes through ActivityCompat so that the lastOptions bundle is passed with
                    // the request code.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A Context that is not an Activity cannot receive a result, so requestCode is
                    // dropped and the activity is started normally.
                    context.startActivity(intent);
                }
            }
        }

    }

}
