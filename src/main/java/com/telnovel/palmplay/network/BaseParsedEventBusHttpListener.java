package com.telnovel.palmplay.network;

import com.telnovel.util.eventbus.EventMainThreadEntity;
import com.androidnetworking.error.ANError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import de.greenrobot.event.EventBus;

/**
 * Answer of one request made through AsyncHttpRequestUtils. The body is parsed with Gson into T
 * (getTypeToken, else getTargetClass, else the type argument the subclass gives), then on the main
 * thread the subclass pre-processes the result, and, when enableCallback allows it, an
 * EventMainThreadEntity whose action is the request's tag is posted on the default EventBus.
 */
public abstract class BaseParsedEventBusHttpListener<T> {

    protected String action;

    private boolean success;

    public BaseParsedEventBusHttpListener(String action) {
        this.action = action;
    }

    /**
     * @return whether the event is posted once the answer is handled
     */
    public abstract boolean enableCallback();

    public abstract void onFailurePreProcess(ANError anError);

    public abstract void onSuccessPreProcess(T t);

    /**
     * Adds the handler's own data to the event; isSuccess is already set on it.
     */
    public abstract void putExtraData(EventMainThreadEntity entity);

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Type the body is parsed to when T alone does not say it; null uses getTargetClass.
     */
    public TypeToken getTypeToken() {
        return null;
    }

    /**
     * Class the body is parsed to: the type argument the subclass gives for T.
     */
    public Class getTargetClass() {
        Class<?> clazz = getClass();
        while (clazz.getSuperclass() != BaseParsedEventBusHttpListener.class) {
            clazz = clazz.getSuperclass();
        }
        Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        return type instanceof ParameterizedType ? (Class) ((ParameterizedType) type).getRawType() : (Class) type;
    }

    /**
     * Runs on the network thread; a body that does not parse fails the request.
     */
    Object parse(String body) {
        TypeToken typeToken = getTypeToken();
        Type type = typeToken != null ? typeToken.getType() : getTargetClass();
        return new Gson().fromJson(body, type);
    }

    @SuppressWarnings("unchecked")
    final void onSuccess(Object response) {
        setSuccess(true);
        onSuccessPreProcess((T) response);
        dispatch();
    }

    final void onFailure(ANError anError) {
        setSuccess(false);
        onFailurePreProcess(anError);
        dispatch();
    }

    private void dispatch() {
        if (enableCallback()) {
            EventMainThreadEntity entity = new EventMainThreadEntity();
            entity.setAction(action);
            entity.isSuccess = isSuccess();
            putExtraData(entity);
            EventBus.getDefault().post(entity);
        }
    }
}
