/*
 * Keeps the app's UI language as a code stored in SPManager and applies it through LanguageUtil.
 * At start, init copies the phone locale's language when LanguageControlManager is in
 * follow-system mode. Otherwise it stores the locale only if no language was saved yet, then
 * applies the stored code. getLanguageEntity builds the settings list by pairing the
 * language_setting string array with LanguageUtil.LANGUAGE_TYPE by index. submitChangeLanguage
 * applies and saves a picked entry, then notifyLanguageChange tells the app by an EventBus event
 * or a restart broadcast, depending on LanguageTakeEffectManager's mode.
 */
package com.telnovel.palmplay.manager;

import android.content.Context;
import android.text.TextUtils;

import com.telnovel.palmplay.language.LanguageControlManager;
import com.telnovel.palmplay.language.LanguageControlModel;
import com.telnovel.palmplay.language.LanguageTakeEffectManager;
import com.telnovel.palmplay.language.LanguageTakeEffectMode;
import com.telnovel.palmplay.language.LanguageUtil;
import com.telnovel.util.NetStateReceiver;
import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.telnovel.util.eventbus.IAction;
import com.hzay.market.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LanguageManager {

    private static LanguageManager instance;


    /**
     * Created on first call; the second null check under the class lock stops two threads that
     * both saw null from each building one.
     */
    public static LanguageManager getInstance() {
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null)
                    instance = new LanguageManager();
            }
        }
        return instance;
    }

    private LanguageManager() {
    }

    public String getCurrentLanguage() {
        String language = SPManager.getInstance().getAppLocalLanguage();
        // A null or empty stored value is reported as "default", e.g. before init has saved
        // anything.
        return TextUtils.isEmpty(language)?"default":language;
    }

    public List<LanguageEntity> getLanguageEntity(Context context) {
        return getLanguageEntity(context, null);
    }

    /**
     * Entries are appended after whatever the given list already holds; a null list is replaced by
     * a new one.
     */
    public List<LanguageEntity> getLanguageEntity(Context context,List<LanguageEntity> languageEntityList) {
        if (languageEntityList == null) {
            languageEntityList = new ArrayList<>();
        }
        String[] languages = context.getResources().getStringArray(R.array.language_setting);
        String langLocal = SPManager.getInstance().getAppLocalLanguage();

        LanguageEntity entity;
        // Names and codes are matched by position, so language_setting must not have more items
        // than LanguageUtil.LANGUAGE_TYPE.
        for (int i = 0; i < languages.length; i++) {

            entity = new LanguageEntity();
            entity.name = languages[i];
            entity.code = LanguageUtil.LANGUAGE_TYPE[i];
            // Marked selected only on an exact match with the stored code, so at most one entry is
            // selected when the codes are distinct.
            entity.isSelected = langLocal.equals(entity.code);
            languageEntityList.add(entity);
        }
        return languageEntityList;
    }

    public void init(Context context) {
        boolean result = setLanguageFromPhoneLocal(context);
        // Outside follow-system mode the locale is written only when no language key exists yet,
        // so a choice saved earlier is kept across launches.
        if (!result && !SPManager.getInstance().containsAppLocalLanguageKey()) {
            SPManager.getInstance().setAppLocalLanguage(context.getResources().getConfiguration().locale.getLanguage());
        }
        // Applies whatever is stored now, whether it came from the phone locale or an earlier
        // choice.
        LanguageUtil.updateLanguage(context, SPManager.getInstance().getAppLocalLanguage());
    }

    public static class LanguageEntity implements Serializable{
        private static final long serialVersionUID = -7505579920389049812L;

        public String name;
        public String code;
        public boolean isSelected = false;

        @Override
        public String toString() {
            return "LanguageEntity [name=" + name + ", code=" + code + ", " + "isSelected=" + isSelected + "]";
        }
    }

    /**
     * Modes other than Immediately and Restart send nothing here.
     */
    public void notifyLanguageChange(Context context) {

        if (LanguageTakeEffectManager.getInstance().getLanguageTakeEffectMode() == LanguageTakeEffectMode.Immediately) {
            // post a language change event on the main thread
            EventMainThreadEntity eventMainThreadEntity = new EventMainThreadEntity();
            eventMainThreadEntity.setAction(IAction.Action_Settings_Language_change);
            EventBus.getDefault().post(eventMainThreadEntity);
        }else if(LanguageTakeEffectManager.getInstance().getLanguageTakeEffectMode() == LanguageTakeEffectMode.Restart){
            NetStateReceiver.sendBroadcastRestart(false);
        }
    }


    /**
     * Stores the phone's locale language when the language follows the system.
     * @return whether the language follows the system
     */
    public boolean setLanguageFromPhoneLocal(Context context) {
        // In follow-system mode every call overwrites any stored choice with the current locale's
        // language.
        boolean isFollowSystem = LanguageControlManager.getInstance().getLanguageControlModel() == LanguageControlModel.FOLLOW_SYSTEM;
        if (isFollowSystem) {
            String language = context.getResources().getConfiguration().locale.getLanguage();
            SPManager.getInstance().setAppLocalLanguage(language);
        }

        return isFollowSystem;
    }

    public void submitChangeLanguage(Context context, LanguageEntity entity) {
        if(entity == null) {
            return;
        }


        // A null code is applied and stored as an empty string. Saving comes before notifying, so
        // handlers of the change event read the new value from SPManager.
        LanguageUtil.updateLanguage(context, entity.code==null?"":entity.code);
        SPManager.getInstance().setAppLocalLanguage(entity.code==null?"":entity.code);

        notifyLanguageChange(context);
    }

}
