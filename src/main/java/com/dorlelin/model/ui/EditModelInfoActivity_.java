/*
 * Subclass of EditModelInfoActivity that loads resources into the parent's fields and binds its
 * views. onCreate installs this instance's notifier before init_ and super.onCreate, so the
 * listener that init_ registers lands in this activity's notifier; the previous notifier is
 * restored afterwards. Each setContentView overload then fires notifyViewChanged, which calls
 * onViewChanged. That method looks up every view by id, routes clicks to the parent's onMyClick
 * and gallery selections to the matching parent handlers, and finally calls inint().
 * IntentBuilder_ starts this class from a Context or a support Fragment.
 */
package com.dorlelin.model.ui;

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

public final class EditModelInfoActivity_
  extends EditModelInfoActivity
  implements HasViews, OnViewChangedListener
{
  /**
   * Receives this activity's listener during onCreate and calls onViewChanged each time a content
   * view is set.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  
  /**
   * Runs before super.onCreate, so the four string arrays are already filled when the parent's
   * creation code runs.
   */
  private void init_(Bundle savedInstanceState)
  {
    // Registers with whichever notifier is current, which onCreate has just set to
    // onViewChangedNotifier_.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    Resources resources = getResources();
    this.array_cups = resources.getStringArray(R.array.cups);
    this.array_marriage = resources.getStringArray(R.array.marriage);
    this.array_income = resources.getStringArray(R.array.income);
    this.array_degree = resources.getStringArray(R.array.degree);
  }
  
  /**
   * Builder for starting this activity from any Context; the actual start is done through the
   * inherited builder methods or startForResult.
   */
  public static IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }
  
  /**
   * Builder for starting from a support Fragment, so that a result started with startForResult is
   * delivered to that fragment.
   */
  public static IntentBuilder_ intent(Fragment supportFragment)
  {
    return new IntentBuilder_(supportFragment);
  }
  
  /**
   * Below API level 5, a first back press (key code 4 with repeat count 0) is sent to
   * onBackPressed; the event is still passed to super in every case.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // replaceNotifier returns the notifier that was current, so it can be put back once
    // super.onCreate has run.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    // Restores the earlier notifier so that registrations made by other instances do not land in
    // this one.
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Comes after the notifier is restored; the override below notifies onViewChangedNotifier_
    // directly, so onViewChanged still runs.
    setContentView(R.layout.activity_edit_modelinfo);
  }
  
  /**
   * Each lookup may return null if the layout lacks that id; fields are assigned regardless, and
   * listeners are only attached to non-null views.
   */
  public void onViewChanged(HasViews hasViews)
  {
    this.QQ = ((EditText)hasViews.findViewById(R.id.tv_edit_QQ));
    this.shoes = ((Gallery)hasViews.findViewById(R.id.tv_shoes));
    this.sexstate = ((LinearLayout)hasViews.findViewById(R.id.ll_sexstate));
    this.experience = ((EditText)hasViews.findViewById(R.id.tv_text_experience));
    this.cups = ((Gallery)hasViews.findViewById(R.id.tv_cups));
    this.waist = ((Gallery)hasViews.findViewById(R.id.tv_waist));
    this.sayhi = ((TextView)hasViews.findViewById(R.id.tv_text_sayhi));
    this.hairColor = ((TextView)hasViews.findViewById(R.id.tv_text_hair_color));
    this.binding = ((TextView)hasViews.findViewById(R.id.binding_phone));
    this.honour = ((EditText)hasViews.findViewById(R.id.tv_text_honour));
    this.style = ((TextView)hasViews.findViewById(R.id.tv_text_style));
    this.username = ((EditText)hasViews.findViewById(R.id.tv_edit_username));
    this.birthday = ((TextView)hasViews.findViewById(R.id.tv_edit_birthday));
    this.phone = ((TextView)hasViews.findViewById(R.id.tv_edit_phone));
    this.wchat = ((EditText)hasViews.findViewById(R.id.tv_edit_wchat));
    this.height = ((Gallery)hasViews.findViewById(R.id.tv_edit_height));
    this.eyeColor = ((TextView)hasViews.findViewById(R.id.tv_text_eye_color));
    this.job = ((TextView)hasViews.findViewById(R.id.tv_text_job));
    this.shoulder = ((Gallery)hasViews.findViewById(R.id.tv_shoulder));
    this.soliloquy = ((TextView)hasViews.findViewById(R.id.tv_text_soliloquy));
    this.weight = ((Gallery)hasViews.findViewById(R.id.tv_edit_weight));
    this.marriage = ((Gallery)hasViews.findViewById(R.id.tv_edit_marriage));
    this.location = ((TextView)hasViews.findViewById(R.id.tv_edit_location));
    this.degree = ((Gallery)hasViews.findViewById(R.id.tv_edit_degree));
    this.chest = ((Gallery)hasViews.findViewById(R.id.tv_chest));
    this.hips = ((Gallery)hasViews.findViewById(R.id.tv_hips));
    this.type = ((TextView)hasViews.findViewById(R.id.tv_text_type));
    // The back container and the save button get no field, so a local view variable is reused for
    // both lookups.
    View view = hasViews.findViewById(R.id.commonui_actionbar_left_container);
    if (view != null) {
      // Every click target in this method goes to the same onMyClick, which must tell sources
      // apart by the clicked view.
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    if (this.birthday != null) {
      this.birthday.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    if (this.soliloquy != null) {
      this.soliloquy.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    if (this.sayhi != null) {
      this.sayhi.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    if (this.location != null) {
      this.location.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    // Reuses view for the save button; its earlier value was only needed for attaching the back
    // listener.
    view = hasViews.findViewById(R.id.btn_save_edit_info);
    if (view != null) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    if (this.binding != null) {
      this.binding.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          EditModelInfoActivity_.this.onMyClick(clickedView);
        }
      });
    }
    // Each gallery's listener passes (true, position) on a selection and (false, -1) when nothing
    // is selected, so handlers must accept -1.
    if (this.height != null) {
      this.height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.HeightAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          // -1 here means that no item is selected.
          EditModelInfoActivity_.this.HeightAdapterSelected(false, -1);
        }
      });
    }
    if (this.weight != null) {
      this.weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.WeightAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.WeightAdapterSelected(false, -1);
        }
      });
    }
    if (this.chest != null) {
      this.chest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.ChestAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.ChestAdapterSelected(false, -1);
        }
      });
    }
    if (this.marriage != null) {
      this.marriage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.MarriageAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.MarriageAdapterSelected(false, -1);
        }
      });
    }
    if (this.cups != null) {
      this.cups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.CupsAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.CupsAdapterSelected(false, -1);
        }
      });
    }
    if (this.hips != null) {
      this.hips.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.HipsAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.HipsAdapterSelected(false, -1);
        }
      });
    }
    if (this.waist != null) {
      this.waist.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.WaistAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.WaistAdapterSelected(false, -1);
        }
      });
    }
    if (this.degree != null) {
      this.degree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.DegreeAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.DegreeAdapterSelected(false, -1);
        }
      });
    }
    if (this.shoes != null) {
      this.shoes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.ShoesAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.ShoesAdapterSelected(false, -1);
        }
      });
    }
    if (this.shoulder != null) {
      this.shoulder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
      {
        public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id)
        {
          EditModelInfoActivity_.this.ShoulderAdapterSelected(true, position);
        }
        
        public void onNothingSelected(AdapterView<?> parent)
        {
          EditModelInfoActivity_.this.ShoulderAdapterSelected(false, -1);
        }
      });
    }
    // Called last, when every view field is bound and all listeners are in place, so the parent's
    // setup can use them.
    inint();
  }
  
  /**
   * After the layout is inflated, the notifier triggers onViewChanged so the views can be found by
   * id.
   */
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  /**
   * The same notification as the layout-id overload, for a view passed in directly.
   */
  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  /**
   * The same notification, for a view passed with layout params.
   */
  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  /**
   * Intent builder for this activity; fragmentSupport_ is only set by the Fragment constructor.
   */
  public static class IntentBuilder_
    extends ActivityIntentBuilder<IntentBuilder_>
  {
    private Fragment fragmentSupport_;
    
    public IntentBuilder_(Context context)
    {
      super(context, EditModelInfoActivity_.class);
    }
    
    public IntentBuilder_(Fragment fragment)
    {
      // Uses the fragment's host activity as the context; this depends on the fragment being
      // attached when the builder is created.
      super(fragment.getActivity(), EditModelInfoActivity_.class);
      this.fragmentSupport_ = fragment;
    }
    
    /**
     * Dispatch order is fragment first, then an Activity context, then a plain context.
     */
    public void startForResult(int requestCode)
    {
      if (this.fragmentSupport_ != null)
      {
        // Going through the fragment delivers the result to that fragment's onActivityResult.
        this.fragmentSupport_.startActivityForResult(this.intent, requestCode);
        return;
      }
      if ((this.context instanceof Activity))
      {
        Activity activity = (Activity)this.context;
        // Passes along any options stored in lastOptions on the builder.
        ActivityCompat.startActivityForResult(activity, this.intent, requestCode, this.lastOptions);
        return;
      }
      // A non-Activity context cannot receive a result, so the activity is started normally and
      // requestCode is not used.
      this.context.startActivity(this.intent);
    }
  }
}
