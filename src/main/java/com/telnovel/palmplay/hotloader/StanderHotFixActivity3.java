/*
 * Empty activity that inherits all of its behavior from BaseFragmentActivity unchanged.
 */
package com.telnovel.palmplay.hotloader;

import com.telnovel.palmplay.base.BaseFragmentActivity;

public class StanderHotFixActivity3 extends BaseFragmentActivity {
}
