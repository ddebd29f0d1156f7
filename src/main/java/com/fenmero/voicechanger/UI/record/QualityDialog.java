/*
 * Lets the user pick a recording file format from a spinner and a bitrate from a radio group. Both
 * choices are stored in PreferenceStore as list indexes. The current values are read back to
 * preset the controls. Each change is written straight away and announced with a
 * QualitySettingChangeEvent, so any subscriber can refresh its own summary. The OK button only
 * closes the dialog.
 */
package com.fenmero.voicechanger.UI.record;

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
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.fenmero.common.event.QualitySettingChangeEvent;
import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.util.AppConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class QualityDialog extends DialogFragment {
   /**
    * Static holder for the newInstance factory, so callers build the dialog through one place.
    */
   public static final QualityDialog.Companion companion = new QualityDialog.Companion();
   private HashMap viewCache;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.dialog_quality, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Returns before any control is wired when the fragment has no activity, because
      // PreferenceStore below needs one.
      if(this.getActivity() == null) {
         return;
      }
      AppCompatSpinner spinner = (AppCompatSpinner)view.findViewById(R.id.spinner);
      RadioGroup bitrateGroup = (RadioGroup)view.findViewById(R.id.bitrateGroup);
      TextView ok = (TextView)view.findViewById(R.id.ok);
      // The selection listener is attached only after setAdapter and setSelection, so those setup
      // calls run with no listener in place.
      spinner.setOnItemSelectedListener(null);
      // Spinner positions match indexes into getFormats(), and that index is the value stored
      // under key_file_format.
      List formatNames = Arrays.asList(AppConstants.INSTANCE.getFormats());
      ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), R.layout.item_spinner, formatNames);
      FragmentActivity activity = this.getActivity();
      if(activity == null) {
         Intrinsics.throwNpe();
      }

      final PreferenceStore prefs = new PreferenceStore(activity);
      // The format defaults to 0. It is used as the spinner position here and as an index into
      // getFormats() in SettingActivity.
      int fileFormat = prefs.getInt("key_file_format", 0);
      int bitrateIndex = prefs.getInt("key_bitrate_value", AppConstants.INSTANCE.getDefaultIndex());
      // Maps the stored bitrate index to its radio button id. An index with no entry yields null,
      // which throws a null-pointer exception just below.
      Integer checkedViewId = AppConstants.INSTANCE.getBitrateViewIds().get(bitrateIndex);
      if(checkedViewId == null) {
         Intrinsics.throwNpe();
      }

      // The button is checked before the change listener is attached, so presetting it writes
      // nothing and posts no event.
      bitrateGroup.check(checkedViewId);
      bitrateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
         @Override
         public final void onCheckedChanged(RadioGroup group, int checkedId) {
            int chosenIndex;
            // Turns the button id back into the stored index: kbps32 gives 0, kbps96 gives 1,
            // kbps192 gives 3, kbps256 gives 4 and kbps320 gives 5. Any other id gives 2. For
            // example, tapping kbps256 stores 4, and SettingActivity then shows
            // getBitrateLabels()[4].
            switch(checkedId) {
            case R.id.kbps192:
               chosenIndex = 3;
               break;
            case R.id.kbps256:
               chosenIndex = 4;
               break;
            case R.id.kbps32:
               chosenIndex = 0;
               break;
            case R.id.kbps320:
               chosenIndex = 5;
               break;
            case R.id.kbps96:
               chosenIndex = 1;
               break;
            default:
               chosenIndex = 2;
            }

            prefs.putInt("key_bitrate_value", chosenIndex);
            // SettingActivity subscribes to this event and rebuilds its quality label from the
            // stored values.
            EventBus.getDefault().post(new QualitySettingChangeEvent());
         }
      });
      spinner.setAdapter(adapter);
      spinner.setSelection(fileFormat);
      spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View itemView, int selectedItemPosition, long id) {
            FragmentActivity currentActivity = QualityDialog.this.getActivity();
            if(currentActivity == null) {
               Intrinsics.throwNpe();
            }

            // Looks up the activity again at selection time rather than reusing the setup-time
            // store, and fails with a null-pointer exception if the fragment is detached.
            PreferenceStore prefs = new PreferenceStore(currentActivity);
            prefs.putInt("key_file_format", selectedItemPosition);
            EventBus.getDefault().post(new QualitySettingChangeEvent());
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }
      });
      ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // Every choice is already saved when it changes, so closing here needs no commit step.
            QualityDialog.this.dismiss();
         }
      });
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Empties the view cache when the view is torn down, so it holds no views from a destroyed
      // layout.
      this.clearViewCache();
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   public static final class Companion {
      private Companion() {
      }

      public final QualityDialog newInstance() {
         QualityDialog dialog = new QualityDialog();
         // Attaches an empty arguments bundle. The dialog reads all of its state from preferences
         // instead.
         dialog.setArguments(new Bundle());
         return dialog;
      }
   }
}
