/*
 * Settings screen with rows for language, recording quality, rating and more apps, plus a summary
 * label for each stored setting. onCreate first applies any stored language to the resource
 * configuration, then inflates the layout, fills both labels and registers on the default
 * EventBus. Choosing a language stores its code and recreates the activity, which reapplies the
 * locale. Quality is edited in QualityDialog, whose posted events make onQualitySettingChange
 * refresh the label. Views are looked up through findCachedView, which keeps one map per activity
 * instance.
 */
package com.fenmero.voicechanger.UI.settings;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenmero.common.event.QualitySettingChangeEvent;
import com.fenmero.util.PreferenceStore;
import com.fenmero.voicechanger.R;
import com.fenmero.voicechanger.UI.record.QualityDialog;
import com.fenmero.voicechanger.display.StoreLinks;
import com.fenmero.voicechanger.util.AppConstants;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SettingActivity extends AppCompatActivity implements View.OnClickListener {
   private HashMap<Integer, View> viewCache;

   private final void applyLanguage() {
      // The default is an empty string, so a missing key and a cleared language take the same
      // branch.
      String languageCode = PreferenceStore.factory.create(this).getString("key_language", "");
      Resources res;
      DisplayMetrics dm;
      Configuration conf;
      if(languageCode != null && !languageCode.equals("")) {
         res = this.getResources();
         dm = res.getDisplayMetrics();
         conf = res.getConfiguration();
         // A code with a dash is split into language and country. A code without one is lowercased
         // and used as the language only, so "FR" becomes Locale("fr").
         if(languageCode.contains("-")) {
            String lang = languageCode.substring(0, languageCode.indexOf("-"));
            // The country part starts two characters after the dash
            String country = languageCode.substring(languageCode.indexOf("-") + 2);
            // Below API 17 the public locale field is assigned directly, because
            // Configuration.setLocale only exists from API 17.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
               conf.locale = new Locale(lang, country);
            } else {
               conf.setLocale(new Locale(lang, country));
            }
         } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.locale = new Locale(languageCode.toLowerCase());
         } else {
            conf.setLocale(new Locale(languageCode.toLowerCase()));
         }
      } else {
         Locale defaultLocale = Locale.getDefault();
         Locale configLocale = this.getResources().getConfiguration().locale;
         // With no stored language, the configuration is changed only when it differs from the
         // default locale. The early return also keeps updateConfiguration from running with res,
         // dm and conf unset.
         if(defaultLocale == null || configLocale == null || defaultLocale.toString().equalsIgnoreCase(configLocale.toString())) {
            return;
         }

         Log.d("LanguageLog", "differ language");
         res = this.getResources();
         dm = res.getDisplayMetrics();
         conf = res.getConfiguration();
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.locale = defaultLocale;
         } else {
            conf.setLocale(defaultLocale);
         }
      }

      // Pushes the changed locale into these Resources. Since onCreate calls this before
      // setContentView, the inflated layout and the title pick up the new strings.
      res.updateConfiguration(conf, dm);
   }

   private final void setupListeners() {
      ((Toolbar)this.findCachedView(R.id.toolBarDark)).setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            SettingActivity.this.onBackPressed();
         }
      });
      // The activity itself handles all four rows, and onClick dispatches on the view id.
      this.findCachedView(R.id.languageItem).setOnClickListener(this);
      this.findCachedView(R.id.qualityItem).setOnClickListener(this);
      this.findCachedView(R.id.rateItem).setOnClickListener(this);
      this.findCachedView(R.id.moreAppItem).setOnClickListener(this);
   }

   private final void setupToolbar() {
      this.setSupportActionBar((Toolbar)this.findCachedView(R.id.toolBarDark));
      ((Toolbar)this.findCachedView(R.id.toolBarDark)).setTitleTextColor(ContextCompat.getColor(this, R.color.black_100));
      ((Toolbar)this.findCachedView(R.id.toolBarDark)).setNavigationIcon(R.drawable.ic_back);
      this.setTitle(R.string.settings);
      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // Fills both summary labels when the screen opens; later quality changes arrive through the
      // EventBus subscriber.
      this.updateQualityState();
      this.updateLanguageState();
   }

   private final void updateLanguageState() {
      String language = PreferenceStore.factory.create(this).getString("key_language", AppConstants.INSTANCE.getDefaultText());
      int selected = 0;
      if(!TextUtils.isEmpty(language)) {
         // Position 0 stands for no stored language; codes start at position 1
         String[] codes = AppConstants.INSTANCE.getLanguageCodes();
         int position = 0;
         // The loop runs over every code without breaking, so the last match wins. When nothing
         // matches, selected stays 0 and the label shows getLanguageNames()[0]. For example, a
         // stored value equal to codes[2] gives selected 3 and shows getLanguageNames()[3].
         for(String code : codes) {
            position++;
            if(code.equals(language)) {
               selected = position;
            }
         }
      }

      TextView languageState = (TextView)this.findCachedView(R.id.languageState);
      languageState.setText(AppConstants.INSTANCE.getLanguageNames()[selected]);
   }

   private final void updateQualityState() {
      // Example: a stored format of 1 and bitrate of 2 shows getFormats()[1] + " - " +
      // getBitrateLabels()[2].
      int fileFormat = PreferenceStore.factory.create(this).getInt("key_file_format", 0);
      // Both values are array indexes; a stored value outside getFormats() or
      // getBitrateLabels() throws here.
      int bitrate = PreferenceStore.factory.create(this).getInt("key_bitrate_value", AppConstants.INSTANCE.getDefaultIndex());
      ((TextView)this.findCachedView(R.id.qualityState)).setText(AppConstants.INSTANCE.getFormats()[fileFormat] + " - " + AppConstants.INSTANCE.getBitrateLabels()[bitrate]);
   }

   private final void showQualityDialog() {
      QualityDialog dialog = QualityDialog.companion.newInstance();
      // The "quality" tag names this fragment in the support fragment manager.
      dialog.show(this.getSupportFragmentManager(), "quality");
   }

   private final void showLanguageDialog() {
      String language = PreferenceStore.factory.create(this).getString("key_language", AppConstants.INSTANCE.getDefaultText());
      int selected = 0;
      // Uses the same lookup as updateLanguageState, so the radio list opens with the entry that
      // the label shows already checked.
      if(!TextUtils.isEmpty(language)) {
         // Position 0 stands for no stored language; codes start at position 1
         String[] codes = AppConstants.INSTANCE.getLanguageCodes();
         int position = 0;
         for(String code : codes) {
            position++;
            if(code.equals(language)) {
               selected = position;
            }
         }
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Languages");
      // Choice 0 clears the language; any other choice n stores code n - 1, e.g. choice 2 stores
      // getLanguageCodes()[1]. recreate() reruns onCreate, so applyLanguage picks up the new
      // value.
      builder.setSingleChoiceItems(AppConstants.INSTANCE.getLanguageNames(), selected, new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            if(which == 0) {
               PreferenceStore.factory.create(SettingActivity.this).putString("key_language", "");
            } else {
               PreferenceStore.factory.create(SettingActivity.this).putString("key_language", AppConstants.INSTANCE.getLanguageCodes()[which - 1]);
            }

            // The dialog is dismissed before recreate, so it is not left attached to the activity
            // instance being torn down.
            dialogInterface.dismiss();
            SettingActivity.this.recreate();
         }
      }).setOnDismissListener(NoOpDismissListener.INSTANCE).setCancelable(true).setNegativeButton(R.string.cancel, NoOpClickListener.INSTANCE);
      AlertDialog dialog = builder.create();
      // Tapping outside cancels the dialog, like the cancel button, without storing anything.
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
   }

   /**
    * Lazily creates the map and remembers each result by id. A null result is stored too, but it
    * reads back as a miss and is looked up again. recreate() builds a new activity instance, so
    * views from an old layout are never returned.
    */
   public View findCachedView(int viewId) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(viewId);
      if(view == null) {
         view = this.findViewById(viewId);
         this.viewCache.put(viewId, view);
      }

      return view;
   }

   @Override
   public void onClick(View v) {
      // Ids other than the four rows fall to the default branch and are ignored.
      switch(v.getId()) {
      case R.id.languageItem:
         this.showLanguageDialog();
         break;
      case R.id.moreAppItem:
         StoreLinks.openDeveloperPage(this, "YOUR_DEVELOPER_ID");
         break;
      case R.id.qualityItem:
         this.showQualityDialog();
         break;
      default:
         break;
      case R.id.rateItem:
         // Opens the store page for this app's own package name.
         StoreLinks.openAppPage(this, this.getPackageName());
         break;
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // The locale must be applied before the layout is inflated. The no-title feature must be
      // requested before setContentView, so both come first.
      this.applyLanguage();
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      this.setContentView(R.layout.activity_setting);
      this.setupToolbar();
      this.setupListeners();
      // Registered last, after the label views exist, because an event handled here updates the
      // quality label.
      EventBus.getDefault().register(this);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Pairs with the register call in onCreate, so the bus keeps no reference to a destroyed
      // activity.
      EventBus.getDefault().unregister(this);
   }

   /**
    * MAIN thread mode delivers the event on the UI thread, where the TextView can be updated even
    * if the event was posted from another thread.
    */
   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public final void onQualitySettingChange(QualitySettingChangeEvent event) {
      this.updateQualityState();
   }
}
