package com.fenmero.voicechanger.UI.record;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.fenmero.common.event.QualitySettingChangeEvent;
import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lets the user pick the output file format and bitrate. Each change is stored at once and posts a
 * QualitySettingChangeEvent; OK only closes the dialog.
 */
public final class QualityDialog extends DialogFragment {
   public static final QualityDialog.Companion companion = new QualityDialog.Companion((DefaultConstructorMarker)null);
   private HashMap viewCache;

   /**
    * Inflates with attachToRoot false, because the fragment manager attaches the returned view
    * itself.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(inflater, "inflater");
      View view = inflater.inflate(R.layout.dialog_quality, container, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "inflater.inflate(R.layou\u2026uality, container, false)");
      return view;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // A detached fragment returns here and wires up no views.
      if(this.getActivity() == null) {
         return;
      }
      View spinnerForm = view.findViewById(R.id.spinner);
      Intrinsics.checkExpressionValueIsNotNull(spinnerForm, "view.findViewById(R.id.spinner)");
      AppCompatSpinner spinner = (AppCompatSpinner)spinnerForm;
      View groupForm = view.findViewById(R.id.bitrateGroup);
      Intrinsics.checkExpressionValueIsNotNull(groupForm, "view.findViewById(R.id.bitrateGroup)");
      RadioGroup bitrateGroup = (RadioGroup)groupForm;
      View okForm = view.findViewById(R.id.ok);
      Intrinsics.checkExpressionValueIsNotNull(okForm, "view.findViewById(R.id.ok)");
      TextView ok = (TextView)okForm;
      // The stored format is applied before the listener is attached below.
      spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener)null);
      List formatNames = ArraysKt.asList(AppConstants.INSTANCE.getFormats());
      Context context = (Context)this.getActivity();
      ArrayAdapter adapter = new ArrayAdapter(context, R.layout.item_spinner, formatNames);
      FragmentActivity activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
      Context activityContext = (Context)activity;
      final PreferenceStore prefs = new PreferenceStore(activityContext);
      // The format defaults to 0. It is used as the spinner position here and as an index into
      // getFormatNames() in SettingActivity.
      int fileFormat = prefs.getInt("key_file_format", 0);
      int bitTrate = prefs.getInt("key_bitrate_value", AppConstants.INSTANCE.getDefaultIndex());
      Object checkedViewId = AppConstants.INSTANCE.getBitrateViewIds().get(bitTrate);
      // A stored bitrate with no entry in getBitrateViewIds() ends in a NullPointerException.
      if(checkedViewId == null) {
         Intrinsics.throwNpe();
      }

      Intrinsics.checkExpressionValueIsNotNull(checkedViewId, "FILE_QUALITY_TO_TEXT_ID[bitTrate]!!");
      // The stored button is checked before the change listener is set, so restoring it neither
      // rewrites the preference nor posts an event.
      bitrateGroup.check(((Number)checkedViewId).intValue());
      bitrateGroup.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener)(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public final void onCheckedChanged(RadioGroup group, int checkedId) {
            byte lastBitRate;
            // Maps the checked button to the stored bitrate index: 32 gives 0, 96 gives 1, 192
            // gives 3, 256 gives 4 and 320 gives 5. Any other id gives 2. These indexes must match
            // getBitrateViewIds() and getBitrateLabels().
            switch(checkedId) {
            case R.id.kbps192:
               lastBitRate = 3;
               break;
            case R.id.kbps256:
               lastBitRate = 4;
               break;
            case R.id.kbps32:
               lastBitRate = 0;
               break;
            case R.id.kbps320:
               lastBitRate = 5;
               break;
            case R.id.kbps96:
               lastBitRate = 1;
               break;
            default:
               lastBitRate = 2;
            }

            prefs.putInt("key_bitrate_value", lastBitRate);
            // SettingActivity listens for this event to refresh its quality summary.
            EventBus.getDefault().post(new QualitySettingChangeEvent());
         }
      }));
      spinner.setAdapter((SpinnerAdapter)adapter);
      spinner.setSelection(fileFormat);
      spinner.setOnItemSelectedListener((AdapterView.OnItemSelectedListener)(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> spinadapter, View itemView, int selectedItemPosition, long id) {
            Intrinsics.checkParameterIsNotNull(spinadapter, "spinadapter");
            FragmentActivity currentActivity = QualityDialog.this.getActivity();
            if(currentActivity == null) {
               Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(currentActivity, "activity!!");
            Context currentContext = (Context)currentActivity;
            // The activity is read again at selection time and must still be attached.
            PreferenceStore prefs = new PreferenceStore(currentContext);
            prefs.putInt("key_file_format", selectedItemPosition);
            EventBus.getDefault().post(new QualitySettingChangeEvent());
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
         }
      }));
      ok.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            QualityDialog.this.dismiss();
         }
      }));
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   /**
    * The cache is cleared after the view hierarchy is gone, so views from a destroyed hierarchy
    * are not reused.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearViewCache();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Arguments are an empty bundle; the dialog reads everything from preferences.
       */
      public final QualityDialog newInstance() {
         QualityDialog dialog = new QualityDialog();
         dialog.setArguments(new Bundle());
         return dialog;
      }
   }
}
