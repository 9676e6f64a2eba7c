/*
 * Lazily builds one shared holder of the language control model, set at construction to
 * LanguageControlModel.getDefault(), which is FOLLOW_SYSTEM, and only read afterwards.
 */
package com.telnovel.palmplay.language;

public class LanguageControlManager {

    private static LanguageControlManager instance;

    private LanguageControlManager() {
        languageControlModel = LanguageControlModel.getDefault();
    }

    private LanguageControlModel languageControlModel;

    public static LanguageControlManager getInstance() {
        //双重判定,
        if(instance==null){
            // Locks on LanguageTakeEffectManager.class, the same monitor that the other language
            // manager's getInstance uses.
            synchronized(LanguageTakeEffectManager.class){
                if(instance==null){
                    instance=new LanguageControlManager();
                }
            }
        }
        return instance;
    }


    public LanguageControlModel getLanguageControlModel() {
        return languageControlModel;
    }
}
