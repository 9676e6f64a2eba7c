package response;

import com.dalralia.plug.common.PluginErrors;

import org.json.JSONObject;

/**
 * 解析JSON格式响应对象
 */
public final class JsonResponse<T> {
    public int errorCode = -1;
    public String errorMessage;

    public final JSONObject parseJson(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            return json;
	} catch (Exception e) {
            errorCode = 211;
            errorMessage = PluginErrors.getErrorMessage(errorCode);
            e.printStackTrace();
            return null;
	}
    }
}
