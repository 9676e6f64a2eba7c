/*
 * Lazily builds one shared holder of the language take-effect mode, set at construction to
 * LanguageTakeEffectMode.getDefault(), which is Restart, and only read afterwards.
 */
package com.telnovel.palmplay.language;

public class LanguageTakeEffectManager {

    private static LanguageTakeEffectManager instance;

    private LanguageTakeEffectManager() {
        languageTakeEffectMode = LanguageTakeEffectMode.getDefault();
    }

    private LanguageTakeEffectMode languageTakeEffectMode;

    public static LanguageTakeEffectManager getInstance() {
        //双重判定,
        if(instance==null){
            synchronized(LanguageTakeEffectManager.class){
                // Checked again under the lock so that two threads passing the outer check
                // together create only one instance.
                if(instance==null){
                    instance=new LanguageTakeEffectManager();
                }
            }
        }
        return instance;
    }


    public LanguageTakeEffectMode getLanguageTakeEffectMode() {
        return languageTakeEffectMode;
    }
}
