/*
 * Extends the edit-profile activity with view binding and intent helpers. onCreate makes this
 * instance's OnViewChangedNotifier current so that init_ registers the activity on it and loads
 * the degree, marriage and income string arrays, then runs the superclass onCreate, restores the
 * previous notifier and sets the layout. Each setContentView override fires the notifier, which
 * calls onViewChanged to look up the views, attach listeners that forward to the superclass
 * handlers, and finally call inint. IntentBuilder_ starts this activity from a context or a
 * support fragment.
 */
package com.dorlelin.model.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.dorlelin.model.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditNormalInfoActivity_
        extends EditNormalInfoActivity
        implements HasViews, OnViewChangedListener
{

	/**
	 * One per instance. The static replaceNotifier call in onCreate makes it the target of
	 * registrations during init_, and only this instance's setContentView calls fire it.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is saved here and restored after super.onCreate, so registrations
		// made after that point go back to whatever notifier was active before.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate, so the three string arrays are already set when the
		// superclass onCreate executes.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Called after the notifier is restored; the override below fires onViewChanged here, so
		// views are bound only once the layout exists.
		setContentView(R.layout.activity_edit_normalinfo);
	}

	private void init_(Bundle savedInstanceState) {
		// Registers on whichever notifier is current, which onCreate has just made
		// onViewChangedNotifier_.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		Resources resources_ = this.getResources();
		array_degree = resources_.getStringArray(R.array.degree);
		array_marriage = resources_.getStringArray(R.array.marriage);
		array_income = resources_.getStringArray(R.array.income);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notifying after every layout change rebinds all view fields and listeners, so a second
		// setContentView replaces the old references.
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
	 * Returns a builder whose intent targets this subclass, so an activity launched through it
	 * gets the view binding above.
	 */
	public static EditNormalInfoActivity_.IntentBuilder_ intent(Context context) {
		return new EditNormalInfoActivity_.IntentBuilder_(context);
	}

	public static EditNormalInfoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
		return new EditNormalInfoActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key goes to onBackPressed only below SDK level 5 and only on the first,
				// non-repeated press, since later levels call it from the framework's own key
				// handling. Either way the event still reaches super.onKeyDown.
				if (SdkVersionHelper.getSdkInt() < 5 && event.getRepeatCount() == 0) {
					onBackPressed();
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A lookup returns null if the layout lacks that id, and casting null is harmless. The
		// null checks below then skip listener setup for missing views.
		marriage = ((Gallery) hasViews.findViewById(R.id.tv_edit_marriage));
		wchat = ((EditText) hasViews.findViewById(R.id.tv_edit_wchat));
		birthday = ((TextView) hasViews.findViewById(R.id.tv_edit_birthday));
		weight = ((Gallery) hasViews.findViewById(R.id.tv_edit_weight));
		degree = ((Gallery) hasViews.findViewById(R.id.tv_edit_degree));
		location = ((TextView) hasViews.findViewById(R.id.tv_edit_location));
		binding = ((TextView) hasViews.findViewById(R.id.binding_phone));
		soliloquy = ((TextView) hasViews.findViewById(R.id.tv_text_soliloquy));
		phone = ((TextView) hasViews.findViewById(R.id.tv_edit_phone));
		height = ((Gallery) hasViews.findViewById(R.id.tv_edit_height));
		username = ((EditText) hasViews.findViewById(R.id.tv_edit_username));
		QQ = ((EditText) hasViews.findViewById(R.id.tv_edit_QQ));
		sayhi = ((TextView) hasViews.findViewById(R.id.tv_text_sayhi));
		View view;
		// The action-bar container and the save button are not kept in fields; they are fetched
		// only to receive the shared click handler.
		view = hasViews.findViewById(R.id.commonui_actionbar_left_container);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		if (birthday != null) {
			birthday.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		if (soliloquy != null) {
			soliloquy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		if (sayhi != null) {
			sayhi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		if (location != null) {
			location.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		view = hasViews.findViewById(R.id.btn_save_edit_info);
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		if (binding != null) {
			binding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					EditNormalInfoActivity_.this.onMyClick(view);
				}

			}
			);
		}
		// Gallery selection forwards the position, or false with -1 when nothing is selected, so
		// the handler can tell a cleared selection from position 0.
		if (height != null) {
			height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					EditNormalInfoActivity_.this.HeightAdapterSelected(false, (-1));
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					EditNormalInfoActivity_.this.HeightAdapterSelected(true, position);
				}
			}
			);
		}
		if (degree != null) {
			degree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					EditNormalInfoActivity_.this.DegreeAdapterSelected(false, (-1));
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					EditNormalInfoActivity_.this.DegreeAdapterSelected(true, position);
				}
			}
			);
		}
		if (marriage != null) {
			marriage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					EditNormalInfoActivity_.this.MarriageAdapterSelected(false, (-1));
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					EditNormalInfoActivity_.this.MarriageAdapterSelected(true, position);
				}
			}
			);
		}
		if (weight != null) {
			weight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					EditNormalInfoActivity_.this.WeightAdapterSelected(false, (-1));
				}

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					EditNormalInfoActivity_.this.WeightAdapterSelected(true, position);
				}
			}
			);
		}
		// Called last, so the superclass setup sees every field and listener already in place.
		inint();
	}

	public static class IntentBuilder_
			extends ActivityIntentBuilder<EditNormalInfoActivity_.IntentBuilder_>
	{

		/**
		 * Set only by the fragment constructor; when present, results are delivered to that
		 * fragment instead of to an activity.
		 */
		private android.support.v4.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, EditNormalInfoActivity_.class);
		}

		public IntentBuilder_(android.support.v4.app.Fragment fragment) {
			// Uses the fragment's host activity as the context for building the intent.
			super(fragment.getActivity(), EditNormalInfoActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public void startForResult(int requestCode) {
			// Order of choice: the fragment first, then an Activity context with the stored
			// options. Otherwise it does a plain start, and requestCode is dropped because a
			// non-Activity context cannot receive a result.
			if (fragmentSupport_!= null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (context instanceof Activity) {
					Activity activity = ((Activity) context);
					ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
				} else {
					context.startActivity(intent);
				}
			}
		}

	}

}
