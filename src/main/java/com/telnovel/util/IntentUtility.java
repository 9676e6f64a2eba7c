/*
 * Stores one value under a key in an Intent or a Bundle, choosing the put method from the value's
 * runtime type so callers holding a plain Object need not choose it. Both overloads return
 * silently on a null key or value. They throw IllegalArgumentException for any type other than
 * Boolean, String, Integer, Long, Double, Float or arrays of those.
 */
package com.telnovel.util;

import android.content.Intent;
import android.os.Bundle;

public class IntentUtility {
    /**
     * Set the value of a given type to the intent
     * @param intent 		the target intent
     * @param key			
     * @param objVal
     */
    public static void setValueToIntent(Intent intent,
            String key,
            Object objVal){
        if(key == null || objVal == null)
            return;
        // Each cast only decides which putExtra overload the compiler binds. The boxed array types
        // have no overload of their own and match putExtra(String, Serializable), so they are
        // stored as boxed arrays, unlike the Bundle version below, which converts them.
        if(objVal instanceof Boolean){
            intent.putExtra(key, (Boolean)objVal);
        }else if(objVal instanceof Boolean[]){
            intent.putExtra(key, (Boolean[])objVal);
        }else if(objVal instanceof String){
            intent.putExtra(key, (String)objVal);
        }else if(objVal instanceof String[]){
            intent.putExtra(key, (String[])objVal);
        }else if(objVal instanceof Integer){
            intent.putExtra(key, (Integer)objVal);
        }else if(objVal instanceof Integer[]){
            intent.putExtra(key, (Integer[])objVal);
        }else if(objVal instanceof Long){
            intent.putExtra(key, (Long)objVal);
        }else if(objVal instanceof Long[]){
            intent.putExtra(key, (Long[])objVal);
        }else if(objVal instanceof Double){
            intent.putExtra(key, (Double)objVal);
        }else if(objVal instanceof Double[]){
            intent.putExtra(key, (Double[])objVal);
        }else if(objVal instanceof Float){
            intent.putExtra(key, (Float)objVal);
        }else if(objVal instanceof Float[]){
            intent.putExtra(key, (Float[])objVal);
        }else{
            throw new IllegalArgumentException("Not support data Type!");
        }
    }
    
    /**
     * Set the value of a given type to the bundle
     * @param bundle 		the target bundle
     * @param key			
     * @param objVal
     */
    public static void setValueToIntent(Bundle bundle,
            String key,
            Object objVal){
        if(key == null || objVal == null)
            return;
        if(objVal instanceof Boolean){
            bundle.putBoolean(key, (Boolean)objVal);
        }else if(objVal instanceof Boolean[]){
            // boxed arrays cannot be cast to primitive arrays, so copy them
            Boolean[] values = (Boolean[])objVal;
            boolean[] array = new boolean[values.length];
            for(int i = 0; i < values.length; i++){
                // Each element is unboxed as it is copied. A null element throws
                // NullPointerException partway through, and nothing is stored under the key.
                array[i] = values[i];
            }
            bundle.putBooleanArray(key, array);
        }else if(objVal instanceof String){
            bundle.putString(key, (String)objVal);
        }else if(objVal instanceof String[]){
            // String[] needs no copy because it is already the type putStringArray takes.
            bundle.putStringArray(key, (String[])objVal);
        }else if(objVal instanceof Integer){
            bundle.putInt(key, (Integer)objVal);
        }else if(objVal instanceof Integer[]){
            Integer[] values = (Integer[])objVal;
            // Example: Integer[]{1, 2} becomes int[]{1, 2}, which getIntArray can read back. The
            // Long, Double and Float arrays below are copied the same way.
            int[] array = new int[values.length];
            for(int i = 0; i < values.length; i++){
                array[i] = values[i];
            }
            bundle.putIntArray(key, array);
        }else if(objVal instanceof Long){
            bundle.putLong(key, (Long)objVal);
        }else if(objVal instanceof Long[]){
            Long[] values = (Long[])objVal;
            long[] array = new long[values.length];
            for(int i = 0; i < values.length; i++){
                array[i] = values[i];
            }
            bundle.putLongArray(key, array);
        }else if(objVal instanceof Double){
            bundle.putDouble(key, (Double)objVal);
        }else if(objVal instanceof Double[]){
            Double[] values = (Double[])objVal;
            double[] array = new double[values.length];
            for(int i = 0; i < values.length; i++){
                array[i] = values[i];
            }
            bundle.putDoubleArray(key, array);
        }else if(objVal instanceof Float){
            bundle.putFloat(key, (Float)objVal);
        }else if(objVal instanceof Float[]){
            Float[] values = (Float[])objVal;
            float[] array = new float[values.length];
            for(int i = 0; i < values.length; i++){
                array[i] = values[i];
            }
            bundle.putFloatArray(key, array);
        }else{
            // Any other type lands here, including Short, Byte, Character and primitive arrays
            // such as int[].
            throw new IllegalArgumentException("Not support data Type!");
        }
    }
}
