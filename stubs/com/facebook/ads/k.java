// Stand-in for the Facebook Audience Network SDK: view attributes of a template view (a = background colour).
package com.facebook.ads;

import android.graphics.Color;

public class k {

    public int a = Color.WHITE;
}
