/*
 * Reads and writes a named field through reflection, bypassing access modifiers.
 */
package com.dalralia.plug.util;

import java.lang.reflect.Field;

public final class ReflectUtil {
    
    public static Object getField(Object obj, String fieldName) {
    	Object modifiedObject = null; 
        try {  
            // getDeclaredField searches only the object's runtime class, not its superclasses. An
            // inherited or missing field throws, which is caught here, so null is returned; a null
            // field value also returns null.
            Field field = obj.getClass().getDeclaredField(fieldName);  
            field.setAccessible(true);  
            modifiedObject = field.get(obj);  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        return modifiedObject;
    }

    public static void setField(Object obj, String fieldName, Object value) {
        try {  
            // Lookup or set failures are only printed, so a failed write goes unnoticed by the
            // caller.
            Field field = obj.getClass().getDeclaredField(fieldName);  
            field.setAccessible(true);  
            field.set(obj, value);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
    }
    
    /**
     * Same lookup as setField, but NoSuchFieldException and IllegalAccessException reach the
     * caller.
     */
    public static void setFieldOrThrow(Object obj, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
            Field field = obj.getClass().getDeclaredField(fieldName);  
            field.setAccessible(true);  
            field.set(obj, value);  
    }
}
