package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for DSBridge's DWebView (not served by any registry here): a WebView whose pages call
 * the objects given to addJavascriptObject by method name, e.g. "login" or "my.quit", with a JSON
 * argument {"data": ...}. The page reaches them through the object registered as "_dsbridge":
 * _dsbridge.call(methodName, argument). Only @JavascriptInterface methods taking one Object are
 * callable; the answer is {"code":0,"data":result} or {"code":-1} when there is no such method.
 */
public class DWebView extends WebView {

    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
    }

    /**
     * A null url loads nothing, as in the system WebView.
     */
    @Override
    public void loadUrl(String url) {
        if (url != null) {
            super.loadUrl(url);
        }
    }

    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    private String call(String methodName, String argStr) {
        int dot = methodName.lastIndexOf('.');
        Object target = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        try {
            Object data = new JSONObject(argStr).opt("data");
            Method method = target.getClass().getMethod(methodName.substring(dot + 1), Object.class);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                return new JSONObject().put("code", 0).put("data", method.invoke(target, data)).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{\"code\":-1}";
    }
}
