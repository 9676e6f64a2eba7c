/*
 * Event-aware base activity whose layout has a title bar (back button, title text and a right-hand
 * view) above a content frame. Subclasses call setTitleAndFragment after super.onCreate to fill
 * the title and the content; the back button finishes the activity.
 */
package com.telnovel.palmplay.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.hzay.market.R;

/**
 *  包含标题和一个fragment的Activity
 */
public abstract class BaseEventContainerTitleFragmentActivity extends BaseEventFragmentActivity{

    protected TextView titleView;
    protected View rightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_container_frgment_view);
        // finish() does not end onCreate, so the view lookups below still run.
        if(getIntent()==null){
            finish();
        }

        findViewById(R.id.layout_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.layout_title_content);

        rightView = findViewById(R.id.layout_title_right);
    }

    /**
     * titleView is null until onCreate has run, so this must be called after super.onCreate.
     */
    protected final void setTitleAndFragment(int titleResId, Fragment fragment){
        titleView.setText(titleResId);
        replaceFragment(R.id.layout_content, fragment);
    }

    protected final void hideRightView(){
        // INVISIBLE keeps the view's space in the title bar, so the title does not shift.
        rightView.setVisibility(View.INVISIBLE);
    }

    protected final Fragment getContentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_content);
    }
}
